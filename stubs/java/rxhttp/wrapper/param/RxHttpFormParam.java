// Stand-in for RxHttp's RxHttpFormParam (the RxHttp library is not served by the registries):
// a form POST over OkHttp whose JSON answer Gson parses, delivered as an RxJava 3 Observable.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;

/**
 * A form POST request: fields are added with {@link #add}, and {@link #asClass} sends it.
 */
public final class RxHttpFormParam {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Gson GSON = new Gson();

    private final String url;
    private final List<String[]> fields = new ArrayList<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    /** Adds a form field; a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            fields.add(new String[]{key, String.valueOf(value)});
        }
        return this;
    }

    /**
     * An Observable that posts the form on Schedulers.io() each time it is subscribed and emits the
     * body parsed into {@code type}; a non-2xx status or an empty body is an IOException.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        final List<String[]> snapshot = new ArrayList<>(fields);
        return Observable.<T>create(emitter -> {
            Call call;
            try {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] field : snapshot) {
                    form.add(field[0], field[1]);
                }
                Request request = new Request.Builder().url(resolveUrl()).post(form.build()).build();
                call = CLIENT.newCall(request);
            } catch (RuntimeException e) {
                emitter.tryOnError(e);
                return;
            }
            emitter.setCancellable(call::cancel);
            T result;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + response.request().url());
                }
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                result = GSON.fromJson(text, type);
                if (result == null) {
                    throw new IOException("empty body from " + response.request().url());
                }
            } catch (Exception e) {
                // A disposed subscriber cancels the call; its error then goes nowhere.
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private HttpUrl resolveUrl() {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        String domain = RxHttpPlugins.getDefaultDomain();
        HttpUrl base = domain == null ? null : HttpUrl.parse(domain);
        if (base == null) {
            throw new IllegalStateException("no default domain to resolve '" + url + "' against");
        }
        HttpUrl resolved = base.resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad url '" + url + "'");
        }
        return resolved;
    }
}
