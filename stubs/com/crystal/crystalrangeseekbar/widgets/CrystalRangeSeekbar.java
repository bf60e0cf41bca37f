// Stand-in for the range seek bar library's widget (not served by any registry): a track with two
// draggable thumbs selecting [selectedMinValue, selectedMaxValue] inside [minValue, maxValue],
// optionally with a fixed gap.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.RangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    public float minValue;
    public float selectedMinValue;
    public float maxValue;
    public float selectedMaxValue;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float gap = -1f;
    private boolean draggingMax;
    private RangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10f * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Fixes the gap: from now on the maximum is the minimum + gap and the thumbs move together. */
    public void setFixGap(float gap) {
        this.gap = gap;
        applyGap();
    }

    /** Sets the listener and tells it the current range at once. */
    public void setOnRangeSeekbarChangeListener(RangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void applyGap() {
        if (gap >= 0f) {
            selectedMinValue = Math.max(minValue, Math.min(selectedMinValue, maxValue - gap));
            selectedMaxValue = Math.min(maxValue, selectedMinValue + gap);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(selectedMinValue, selectedMaxValue);
        }
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float xOf(float value) {
        return maxValue > minValue ? left() + (value - minValue) / (maxValue - minValue) * (right() - left()) : left();
    }

    private float valueAt(float x) {
        float fraction = right() > left() ? (x - left()) / (right() - left()) : 0f;
        return minValue + Math.max(0f, Math.min(1f, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = xOf(selectedMinValue), maxX = xOf(selectedMaxValue);
        // Colours are fixed here, whereas the library's bar takes its bar, highlight and thumb
        // colours from XML attributes.
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, radius, paint);
        canvas.drawCircle(maxX, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; when they overlap, the one on the finger's side
                draggingMax = Math.abs(x - xOf(selectedMaxValue)) < Math.abs(x - xOf(selectedMinValue)) || (selectedMinValue == selectedMaxValue && x > xOf(selectedMaxValue));
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                float value = valueAt(x), oldMin = selectedMinValue, oldMax = selectedMaxValue;
                if (gap >= 0f) {
                    selectedMinValue = draggingMax ? value - gap : value;
                    applyGap();
                } else if (draggingMax) {
                    selectedMaxValue = Math.max(selectedMinValue, value);
                } else {
                    selectedMinValue = Math.min(selectedMaxValue, value);
                }
                if (selectedMinValue != oldMin || selectedMaxValue != oldMax) {
                    invalidate();
                    notifyListener();
                }
                return true;
            default:
                return true;
        }
    }
}
