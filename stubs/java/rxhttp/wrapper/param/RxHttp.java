// Stand-in for RxHttp's generated RxHttp entry class (the RxHttp library is not served by the
// registries): only the form POST that LauncherActivity makes.
package rxhttp.wrapper.param;

public final class RxHttp {
    private RxHttp() {
    }

    /** Starts a form POST to the url; a relative url is resolved against the default domain. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }
}
