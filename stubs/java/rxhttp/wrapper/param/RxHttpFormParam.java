// Stand-in for RxHttp's RxHttpFormParam (the RxHttp library is not served by the registries):
// a form POST over OkHttp whose JSON answer Gson parses, delivered as an RxJava 3 Observable.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;

/** A form POST request: fields are added with {@link #add}, and {@link #asClass} sends it. */
public final class RxHttpFormParam {
    // OkHttp's defaults: 10 s connect, read and write timeouts.
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    /** Adds a form field; a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            form.add(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * Posts the form on Schedulers.io() at each subscription and emits the body parsed into
     * {@code type}; a non-2xx status or an empty body is an IOException.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        RequestBody body = form.build();
        return Observable.<T>create(emitter -> {
            HttpUrl base = HttpUrl.get(RxHttpPlugins.getDefaultDomain());
            Call call = CLIENT.newCall(new Request.Builder().url(base.resolve(url)).post(body).build());
            emitter.setCancellable(call::cancel);
            // A disposed subscriber cancels the call; its error then goes nowhere.
            try (Response response = call.execute()) {
                // A non-2xx status gives a plain IOException in this stub, unlike RxHttp, which
                // throws its HttpStatusCodeException.
                T result = response.isSuccessful() ? GSON.fromJson(response.body().string(), type) : null;
                if (result == null) {
                    throw new IOException("HTTP " + response.code() + " without an answer from " + base);
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
