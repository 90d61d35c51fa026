// Stand-in for RxHttp's RxHttpPlugins (the RxHttp library is not served by the registries):
// only the default domain that the app's initialisation sets and that relative request urls use.
package rxhttp;

public final class RxHttpPlugins {
    private static volatile String defaultDomain;

    private RxHttpPlugins() {
    }

    /** Sets the base address relative urls resolve against, e.g. "http://localhost:8765/". */
    public static void setDefaultDomain(String baseUrl) {
        defaultDomain = baseUrl;
    }

    public static String getDefaultDomain() {
        return defaultDomain;
    }
}
