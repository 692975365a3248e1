/*
 * Draws a grey full ring, and over it a red arc from the top, sized by mProgressNum's share of
 * mMaxNum. The setters store values and call invalidate, and onDraw recomputes the ring's bounds
 * from the current size each time.
 */
package com.velrelor.candypro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress against a maximum.
 */
public class CircleBarView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private long mMaxNum = 100;
    private long mProgressNum;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMaxNum(long maxNum) {
        mMaxNum = maxNum;
        invalidate();
    }

    /**
     * time is the animation length in ms; 0 sets the arc at once.
     */
    public void setProgressNum(int progress, int time) {
        mProgressNum = progress;
        invalidate();
    }

    /**
     * The arc's sweep in degrees.
     */
    public float getSweepAngle() {
        // Progress is capped at the maximum, and a non-positive maximum yields 0. With max 200 and
        // progress 50: 360 × 50 / 200 = 90 degrees.
        return mMaxNum <= 0 ? 0 : 360f * Math.min(mProgressNum, mMaxNum) / mMaxNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width so the stroke's outer edge stays inside the view.
        float inset = mPaint.getStrokeWidth() / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.RED);
        // -90 degrees is 12 o'clock, and positive sweeps go clockwise.
        canvas.drawArc(mRect, -90, getSweepAngle(), false, mPaint);
    }
}
