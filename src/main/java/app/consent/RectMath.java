package app.consent;

import android.graphics.Rect;

/**
 * Computes the position of one edge of a rectangle from the other edges and an aspect ratio.
 */
public final class RectMath {

    public static float aspectRatio(Rect rect) {
        // Width over height; 200x100 gives 2.0. Float division means zero height yields infinity
        // or NaN instead of throwing.
        return ((float) rect.width()) / rect.height();
    }

    public static float interpolateFrom(float origin, float bottomRightEdge, float width,
                                        float fraction) {
        // Edge passes (top, right, bottom, ratio), giving left = right - ratio * height. With
        // right 300, height 100 and ratio 2, left is 100.
        return bottomRightEdge - fraction * (width - origin);
    }

    public static float inverseInterpolate(float origin, float rightEdge, float height,
                                           float fraction) {
        // Edge passes (left, right, bottom, ratio), giving top = bottom - width / ratio. With
        // width 200, ratio 2 and bottom 150, top is 50.
        return height - (rightEdge - origin) / fraction;
    }

    public static float extrapolate(float origin, float width, float bottomEdge, float fraction) {
        // Edge passes (left, top, bottom, ratio), giving right = left + ratio * height.
        return fraction * (bottomEdge - width) + origin;
    }
}
