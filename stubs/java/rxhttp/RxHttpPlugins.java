// Stand-in for RxHttp's RxHttpPlugins (the RxHttp library is not served by the registries):
// only the default domain that the app's initialisation sets and that relative request urls use.
package rxhttp;

/**
 * Holds the base address that relative request urls are resolved against.
 */
public final class RxHttpPlugins {
    private static volatile String defaultDomain;

    private RxHttpPlugins() {
    }

    /** Sets the base address, e.g. "http://localhost:8765/". */
    public static void setDefaultDomain(String baseUrl) {
        defaultDomain = baseUrl;
    }

    /** The base address set by {@link #setDefaultDomain}, or null when none was set. */
    public static String getDefaultDomain() {
        return defaultDomain;
    }
}
