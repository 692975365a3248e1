/*
 * Runs the POST on the calling thread, which therefore must not be the main thread, and parses the
 * body with Gson. A failed status, an exception or a body that is not a JSON object all return
 * null.
 */
package com.velrelor.candypro.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Blocking form POSTs for background work; the answer as a JsonObject, null on any failure.
 */
public class HttpUtil {

    public static JsonObject postResposeJsonObject(String url, Map<String, Object> params, Context context, boolean flag) {
        Call call = OkHttpUtils.client.newCall(OkHttpUtils.formPost(url, params));
        // Registered so RequestThreadPool.finish can cancel it. The finally block unregisters it
        // however the call ends, and a cancelled call ends in the catch with null.
        RequestThreadPool.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            return null;
        } finally {
            RequestThreadPool.remove(call);
        }
    }
}
