/*
 * Covers an activity's whole window with one picture until told to remove it. show adds a
 * full-size, center-cropped ImageView to the window's decor view, and removeSplashScreen takes it
 * out again, first starting a 300 ms fade from opaque to clear when the style given to show was
 * FADE_OUT.
 */
package com.velrelor.candypro.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * A picture laid over the whole window until removeSplashScreen.
 */
public class SplashScreen {
    /**
     * Style whose removal fades the picture out.
     */
    public static final int FADE_OUT = 1;
    private final Activity mActivity;
    private ImageView mView;
    private int mStyle;

    public SplashScreen(Activity activity) {
        mActivity = activity;
    }

    public void show(int drawableId, int style) {
        mStyle = style;
        mView = new ImageView(mActivity);
        mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mView.setImageResource(drawableId);
        // Being clickable, the picture takes every tap, so the views beneath it get none while it
        // shows.
        mView.setClickable(true);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeSplashScreen() {
        // Before show, or after one removal, there is no view, so the call does nothing.
        if (mView == null) {
            return;
        }
        if (mStyle == FADE_OUT) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            mView.startAnimation(fade);
        }
        ((ViewGroup) mView.getParent()).removeView(mView);
        mView = null;
    }
}
