/*
 * Sends form-encoded POST requests through one shared OkHttpClient and delivers the outcome to a
 * ResultCallback on the main looper. formPost turns each parameter into a string field, and post
 * enqueues the call. OkHttp's callback runs off the main thread and reposts either the body text
 * or the exception.
 */
package com.velrelor.candypro.uitl;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the app's server; the answer reaches the callback on the main thread.
 */
public class OkHttpUtils {
    /**
     * One client shared by all calls so connections are reused. A connect may take up to 10 s, and
     * each read may wait up to 20 s.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    public static Request formPost(String url, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns each value into text; a null value becomes "null".
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    public static void post(String url, final ResultCallback<String> callback, Map<String, Object> params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(formPost(url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx codes become an IOException, so callers see them through onFailure;
                    // a 404 arrives as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on OkHttp's thread because the response is closed in
                    // finally, before the posted callback runs.
                    final String body = response.body().string();
                    mainHandler.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onFailure(e));
                } finally {
                    // Closed whatever happened, so the connection can return to the pool.
                    response.close();
                }
            }
        });
    }
}
