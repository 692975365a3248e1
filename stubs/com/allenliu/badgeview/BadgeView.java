// Stand-in for the badgeview library (com.allenliu.badgeview), which no registry here serves:
// a small round count (a TextView in a frame) laid over a corner of the view it is bound to.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends FrameLayout {
    private final TextView mText;
    public static final int SHAPE_CIRCLE = 1;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT, mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mGravity = Gravity.RIGHT | Gravity.TOP;

    public BadgeView(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackground(mBackground);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public BadgeView setWidthAndHeight(int width, int height) {
        mWidth = dp(width);
        mHeight = dp(height);
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        mBackground.setColor(color);
        return this;
    }

    public BadgeView setTextColor(int color) {
        mText.setTextColor(color);
        return this;
    }

    public BadgeView setTextSize(int sp) {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public BadgeView setShape(int shape) {
        mBackground.setShape(shape == SHAPE_CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        mText.setText(String.valueOf(count));
        return this;
    }

    /**
     * Lays the badge over the target: the target moves into a frame that holds both.
     */
    public BadgeView bind(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (!(parent instanceof Frame)) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            Frame frame = new Frame(getContext());
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent = frame;
        }
        parent.addView(this, new FrameLayout.LayoutParams(mWidth, mHeight, mGravity));
        return this;
    }

    private static class Frame extends FrameLayout {
        Frame(Context context) {
            super(context);
        }
    }
}
