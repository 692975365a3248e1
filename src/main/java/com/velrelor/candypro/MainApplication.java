package com.velrelor.candypro;

import android.app.Activity;
import android.app.Application;

import com.bilibili.magicasakura.utils.ThemeUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.velrelor.candypro.uitl.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app-wide login and message state and the open activities.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * Set by the VIP screen from the store's subscriptions: true while one renews itself.
     */
    public static boolean isGoogleRenewing = false;
    public int mUserId = -1;
    public int mMsgCount = 0;
    public boolean isPaid = false;
    public boolean net_limit = true;
    /**
     * Set once the user has read the messages, so MainActivity reloads the unread badge on resume.
     */
    public boolean mIsReadMsg = false;
    private final List<Activity> activities = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco without native code, so the same set-up runs on a device and on the JVM.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
        ThemeUtils.setSwitchColor((context, colorId) -> ThemeHelper.switchColor(context, colorId));
    }

    /**
     * Keeps each activity once; finished ones are dropped.
     */
    public void addActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
