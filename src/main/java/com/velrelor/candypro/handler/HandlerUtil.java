package com.velrelor.candypro.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread for the whole app.
 */
public class HandlerUtil extends Handler {
    private static HandlerUtil instance;

    private HandlerUtil() {
        super(Looper.getMainLooper());
    }

    public static synchronized HandlerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HandlerUtil();
        }
        return instance;
    }
}
