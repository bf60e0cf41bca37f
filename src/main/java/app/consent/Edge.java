/*
 * Holds the selection rectangle as four enum constants, each with a mutable position, so all
 * callers share one rectangle per process. constrainTo moves an edge toward a touch point while
 * keeping a minimum span and the aspect ratio, and adjustAnchor rebuilds one edge from the other
 * three. collidesWith tests a trial snap without changing any position, while snapToEdge and
 * isNearEdge compare edges with an outer Rect. Methods read the other constants' current
 * positions, so the order in which edges are updated changes the result.
 */
package app.consent;

import android.graphics.Rect;

/**
 * Represents a specific edge of a selection rectangle.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** Minimum distance kept between opposite edges */
    public static final float MIN_SELECTION_EDGE = 40f;

    /**
     * Coordinate on this edge's axis, in the same space as the bounds Rect; it is public and
     * unclamped, so any code can set it directly.
     */
    public float position;

    public final void shift(float shift) {
        position += shift;
    }

    /**
     * Sets this edge toward the desired coordinate on its own axis (x for LEFT and RIGHT, y for
     * TOP and BOTTOM). It snaps to the bounds when within minSafeEdge of them; otherwise it is
     * limited so the span to the opposite edge, and the other span that aspectRatio implies, both
     * stay at least MIN_SELECTION_EDGE.
     */
    public final void constrainTo(float desiredX, float desiredY, Rect bounds, float minSafeEdge,
                            float aspectRatio) {
        switch (this) {
            case LEFT:
                // A target at or past the bounds side gives a negative difference and also lands
                // here, placing the edge exactly on bounds.left.
                if (desiredX - bounds.left < minSafeEdge) {
                    // snap to edge
                    position = bounds.left;
                } else {
                    // Infinity means no limit from this side; otherwise the edge stops
                    // MIN_SELECTION_EDGE short of RIGHT, e.g. RIGHT 200 and desiredX 180 give a
                    // cap of 160.
                    final float opposingLimit = desiredX >= RIGHT.position - MIN_SELECTION_EDGE
                        ? RIGHT.position - MIN_SELECTION_EDGE
                        : Float.POSITIVE_INFINITY;

                    // Width divided by aspectRatio is the height the ratio implies; if that is 40
                    // or less, the cap keeps the width at least aspectRatio times 40. Example:
                    // aspectRatio 2, RIGHT 200 and desiredX 150 give 25 and a cap of 120.
                    final float oppositeLimitByRatio =
                        (RIGHT.position - desiredX) / aspectRatio <= MIN_SELECTION_EDGE
                            ? RIGHT.position - aspectRatio * MIN_SELECTION_EDGE
                            : Float.POSITIVE_INFINITY;

                    // The smallest of the three wins, so in the example above the edge lands at
                    // 120 rather than 150.
                    position = Math.min(desiredX,
                        Math.min(opposingLimit, oppositeLimitByRatio));
                }
                break;
            case TOP:
                if (desiredY - bounds.top < minSafeEdge) {
                    // snap to edge
                    position = bounds.top;
                } else {
                    final float opposingLimit = desiredY >= BOTTOM.position - MIN_SELECTION_EDGE
                        ? BOTTOM.position - MIN_SELECTION_EDGE
                        : Float.POSITIVE_INFINITY;

                    final float oppositeLimitByRatio =
                        (BOTTOM.position - desiredY) * aspectRatio <= MIN_SELECTION_EDGE
                            ? BOTTOM.position - MIN_SELECTION_EDGE / aspectRatio
                            : Float.POSITIVE_INFINITY;

                    position = Math.min(desiredY, Math.min(opposingLimit, oppositeLimitByRatio));
                }
                break;
            case RIGHT:
                if (bounds.right - desiredX < minSafeEdge) {
                    // snap to edge
                    position = bounds.right;
                } else {
                    // Mirror of the LEFT case: the limits are lower bounds here, so negative
                    // infinity means no limit and Math.max picks the most restrictive one.
                    final float opposingLimit = desiredX <= LEFT.position + MIN_SELECTION_EDGE
                        ? LEFT.position + MIN_SELECTION_EDGE
                        : Float.NEGATIVE_INFINITY;

                    final float oppositeLimitByRatio =
                        (desiredX - LEFT.position) / aspectRatio <= MIN_SELECTION_EDGE
                            ? LEFT.position + aspectRatio * MIN_SELECTION_EDGE
                            : Float.NEGATIVE_INFINITY;

                    position = Math.max(desiredX,
                        Math.max(opposingLimit, oppositeLimitByRatio));
                }
                break;
            case BOTTOM:
                if (bounds.bottom - desiredY < minSafeEdge) {
                    // snap to edge
                    position = bounds.bottom;
                } else {
                    final float opposingLimit = desiredY <= TOP.position + MIN_SELECTION_EDGE
                        ? TOP.position + MIN_SELECTION_EDGE
                        : Float.NEGATIVE_INFINITY;

                    final float oppositeLimitByRatio =
                        (desiredY - TOP.position) * aspectRatio <= MIN_SELECTION_EDGE
                            ? TOP.position + MIN_SELECTION_EDGE / aspectRatio
                            : Float.NEGATIVE_INFINITY;

                    // Example: TOP 0, aspectRatio 2 and desiredY 10 give a ratio limit of 20 and
                    // an opposing limit of 40, so BOTTOM lands at 40.
                    position = Math.max(desiredY, Math.max(oppositeLimitByRatio, opposingLimit));
                }
                break;
        }
    }

    // Recomputes this edge from the other edges and the aspect ratio
    public final void adjustAnchor(float aspectRatio) {
        final float left = LEFT.position;
        final float top = TOP.position;
        final float right = RIGHT.position;
        final float bottom = BOTTOM.position;
        // Each branch solves width / height = aspectRatio for this edge through RectMath: LEFT is
        // RIGHT minus aspectRatio times height, TOP is BOTTOM minus width over aspectRatio, and
        // RIGHT is LEFT plus aspectRatio times height. Example: top 0, left 0, right 200 and
        // aspectRatio 2 give BOTTOM 100.
        switch (this) {
            case LEFT:
                position = RectMath.interpolateFrom(top, right, bottom, aspectRatio);
                break;
            case TOP:
                position = RectMath.inverseInterpolate(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                position = RectMath.extrapolate(left, top, bottom, aspectRatio);
                break;
            case BOTTOM:
                position = top + (right - left) / aspectRatio;
                break;
        }
    }

    /**
     * Checks whether snapping the other edge to the bounds would, with the aspect ratio kept,
     * push this rectangle outside the bounds.
     */
    public final boolean collidesWith(Edge other, Rect bounds, float aspectRatio) {
        final float boundary;
        switch (other) {
            case LEFT:
                boundary = bounds.left;
                break;
            case TOP:
                boundary = bounds.top;
                break;
            case RIGHT:
                boundary = bounds.right;
                break;
            case BOTTOM:
                boundary = bounds.bottom;
                break;
            default:
                boundary = other.position;
                break;
        }
        // Signed distance that other would travel to reach its bounds side; below, the edge
        // opposite other moves by the same delta, which keeps that dimension while this edge is
        // recomputed from the ratio.
        final float delta = boundary - other.position;
        switch (this) {
            case LEFT:
                if (other.equals(TOP)) {
                    // Example: bounds.top 0, TOP 10, BOTTOM 110, RIGHT 300 and aspectRatio 2 give
                    // delta -10 and a trial span of 0 to 100, so LEFT becomes 300 - 2 * 100 = 100;
                    // the result is inside only if bounds.left is at most 100, bounds.bottom at
                    // least 100 and bounds.right at least 300.
                    final float t = bounds.top;
                    final float b = BOTTOM.position + delta;
                    final float r = RIGHT.position;
                    final float l = RectMath.interpolateFrom(t, r, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                } else if (other.equals(BOTTOM)) {
                    final float b = bounds.bottom;
                    final float t = TOP.position + delta;
                    final float r = RIGHT.position;
                    final float l = RectMath.interpolateFrom(t, r, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                }
                break;
            case TOP:
                if (other.equals(LEFT)) {
                    final float l = bounds.left;
                    final float r = RIGHT.position + delta;
                    final float b = BOTTOM.position;
                    final float t = RectMath.inverseInterpolate(l, r, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                } else if (other.equals(RIGHT)) {
                    final float r = bounds.right;
                    final float l = LEFT.position + delta;
                    final float b = BOTTOM.position;
                    final float t = RectMath.inverseInterpolate(l, r, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                }
                break;
            case RIGHT:
                if (other.equals(TOP)) {
                    final float t = bounds.top;
                    final float b = BOTTOM.position + delta;
                    final float l = LEFT.position;
                    final float r = RectMath.extrapolate(l, t, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                } else if (other.equals(BOTTOM)) {
                    final float b = bounds.bottom;
                    final float t = TOP.position + delta;
                    final float l = LEFT.position;
                    final float r = RectMath.extrapolate(l, t, b, aspectRatio);
                    return isOutside(t, l, b, r, bounds);
                }
                break;
            case BOTTOM:
                if (other.equals(LEFT)) {
                    final float l = bounds.left;
                    final float r = RIGHT.position + delta;
                    final float t = TOP.position;
                    final float b = t + (r - l) / aspectRatio;
                    return isOutside(t, l, b, r, bounds);
                } else if (other.equals(RIGHT)) {
                    final float r = bounds.right;
                    final float l = LEFT.position + delta;
                    final float t = TOP.position;
                    final float b = t + (r - l) / aspectRatio;
                    return isOutside(t, l, b, r, bounds);
                }
                break;
        }

        // Pairs that have no branch, such as an edge with itself or with its parallel edge, count
        // as a collision.
        return true;
    }

    // Check if any edges are outside the outer rect
    private static boolean isOutside(float t, float l, float b, float r, Rect bounds) {
        // The comparisons are strict, so an edge lying exactly on a bounds side counts as inside.
        return t < bounds.top || l < bounds.left || b > bounds.bottom || r > bounds.right;
    }

    // snap to edge but return how much it moved
    public final float snapToEdge(Rect bounds) {
        // Returns the signed move; for example, RIGHT at 310 with bounds.right 300 returns -10,
        // and a caller can shift the opposite edge by the same amount to keep the size.
        final float from = position;
        switch (this) {
            case LEFT:
                position = bounds.left;
                break;
            case TOP:
                position = bounds.top;
                break;
            case RIGHT:
                position = bounds.right;
                break;
            case BOTTOM:
                position = bounds.bottom;
                break;
        }
        return position - from;
    }

    /**
     * Negative if the edges have crossed, since no clamping is done; height behaves the same way.
     */
    public static float width() {
        return RIGHT.position - LEFT.position;
    }

    public static float height() {
        return BOTTOM.position - TOP.position;
    }

    /**
     * @return true if this edge is closer than threshold to the matching side of the bounds
     */
    public final boolean isNearEdge(Rect bounds, float threshold) {
        // An edge that is already past its bounds side gives a negative distance, so it also
        // counts as near.
        switch (this) {
            case LEFT:
                return position - bounds.left < threshold;
            case TOP:
                return position - bounds.top < threshold;
            case RIGHT:
                return bounds.right - position < threshold;
            case BOTTOM:
                return bounds.bottom - position < threshold;
            default:
                return false;
        }
    }
}
