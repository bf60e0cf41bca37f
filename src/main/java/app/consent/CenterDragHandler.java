/*
 * Moves the whole shared Edge rectangle so its centre follows a drag point while keeping its size;
 * updateCropWindow just delegates to moveAndClamp. After the move, on each axis one edge that is
 * near the bounds is snapped to them and its opposite edge is shifted by the same amount.
 */
package app.consent;

import android.graphics.Rect;

final class CenterDragHandler extends DragHandler {


    CenterDragHandler() {
        super(null, null);
    }

    @Override
    final void moveAndClamp(float centerX, float centerY, Rect bounds, float minSafeEdge) {
        float midX, midY;

        float xShift = centerX - ((midX = (Edge.LEFT.position + Edge.RIGHT.position) / 2));
        float yShift = centerY - ((midY = (Edge.TOP.position + Edge.BOTTOM.position) / 2));
        Edge.LEFT.shift(xShift);
        Edge.TOP.shift(yShift);
        Edge.RIGHT.shift(xShift);
        Edge.BOTTOM.shift(yShift);
        // if one edge collides, snap to it and adjust the other edge
        if (Edge.LEFT.isNearEdge(bounds, minSafeEdge)) {
            // Example: LEFT 10, RIGHT 110 and centerX 40 give xShift -20 and LEFT -10; with
            // bounds.left 0, snapToEdge returns +10 and RIGHT moves to 100, so the width stays
            // 100.
            Edge.RIGHT.shift(Edge.LEFT.snapToEdge(bounds));
        } else if (Edge.RIGHT.isNearEdge(bounds, minSafeEdge)) {
            Edge.LEFT.shift(Edge.RIGHT.snapToEdge(bounds));
        }
        if (Edge.TOP.isNearEdge(bounds, minSafeEdge)) {
            Edge.BOTTOM.shift(Edge.TOP.snapToEdge(bounds));
        } else if (Edge.BOTTOM.isNearEdge(bounds, minSafeEdge)) {
            Edge.TOP.shift(Edge.BOTTOM.snapToEdge(bounds));
        }
    }

    @Override
    final void updateCropWindow(float desiredX, float desiredY, float gridTolerance, Rect bounds, float minSafeEdge) {
        moveAndClamp(desiredX, desiredY, bounds, minSafeEdge);
    }
}
