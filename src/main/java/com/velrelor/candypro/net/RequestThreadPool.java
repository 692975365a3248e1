/*
 * Static, synchronized registry. HttpUtil adds each blocking call before executing it and removes
 * it afterwards, and finish cancels every call still listed, then empties the list.
 */
package com.velrelor.candypro.net;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The blocking requests under way; finish() cancels them.
 */
public class RequestThreadPool {
    private static final List<Call> calls = new ArrayList<>();

    static synchronized void add(Call call) {
        calls.add(call);
    }

    static synchronized void remove(Call call) {
        calls.remove(call);
    }

    public static synchronized void finish() {
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }
}
