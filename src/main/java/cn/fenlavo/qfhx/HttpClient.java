/*
 * request builds a form body from the non-null params, adds the stored token and uid when the user
 * is signed in, and resolves the path against baseUrl. It then enqueues the call on OkHttp's own
 * threads, and deliver posts the outcome to the main thread. Every request shares one
 * OkHttpClient, which init creates when getInstance first runs.
 */
package cn.fenlavo.qfhx;

import android.os.Handler;
import android.os.Looper;

import com.fenlavo.majiabao.MjApplication;
import com.fenlavo.majiabao.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the app's server. The base URL is the string resource base_url, which the stored
 * preference "base_url" overrides; the signed-in user's token and uid go with every request.
 */
public class HttpClient {

    private static HttpClient instance;
    private OkHttpClient client;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
            instance.init();
        }
        return instance;
    }

    public void init() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static String baseUrl() {
        String url = AppPreferences.getInstance().getString("base_url",
                MjApplication.getAppContext().getString(R.string.base_url));
        return url.endsWith("/") ? url : url + "/";
    }

    public void request(final HttpCallback callback, String method, Map<String, String> params, String path) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        String token = UserPrefs.getInstance().getString("user_token", "");
        // A caller that passes its own token keeps it, and then no uid is added either; with no
        // stored token, neither field is sent.
        if (!token.isEmpty() && (params == null || !params.containsKey("token"))) {
            form.add("token", token);
            form.add("uid", UserPrefs.getInstance().getString("user_uid", ""));
        }
        String url = baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
        // The method name is upper-cased, and the form body is always attached, so only methods
        // that OkHttp allows to carry a body, such as POST, can be used.
        Request request = new Request.Builder().url(url).method(method.toUpperCase(), form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? null : response.body().string();
                // A non-2xx response goes to onFail with the HTTP status message instead of the
                // body.
                deliver(callback, response.isSuccessful(), response.isSuccessful() ? body : response.message());
            }
        });
    }

    private void deliver(final HttpCallback callback, final boolean success, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail(data);
                }
            }
        });
    }
}
