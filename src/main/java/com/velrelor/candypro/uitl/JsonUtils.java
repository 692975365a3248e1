/*
 * Turns a parsed Gson JsonObject into an instance of the given class, using one shared Gson.
 */
package com.velrelor.candypro.uitl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T deserialize(JsonObject object, Class<T> clazz) {
        return gson.fromJson(object, clazz);
    }
}
