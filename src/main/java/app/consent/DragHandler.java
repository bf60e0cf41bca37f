/*
 * Base for crop handles: each handler keeps up to two edges and an EdgePair built from them.
 * Subclasses move those shared edges in updateCropWindow, limited by an aspect ratio, the image
 * bounds and a minimum edge distance.
 */
package app.consent;

import android.graphics.Rect;

/**
 * Moves the edges of the crop selection under a touch. A corner handler has one horizontal and one
 * vertical edge; a side handler has one of them null; the center handler has neither.
 */
abstract class DragHandler {

    final Edge horizontalEdge;
    final Edge verticalEdge;
    /** Which edge moves first and which follows; ResizeHandler chooses on each update. */
    final EdgePair activeEdges;

    DragHandler(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        this.activeEdges = new EdgePair(horizontalEdge, verticalEdge);
    }

    abstract void updateCropWindow(float x, float y, float aspectRatio, Rect bounds, float minSafeEdge);

    /**
     * Moves this handler's own edges to the touch point with no aspect ratio: a ratio of 1 makes
     * the ratio limit the same as the plain minimum size.
     */
    void moveAndClamp(float x, float y, Rect bounds, float minSafeEdge) {
        if (horizontalEdge != null) {
            // The null checks let side and center handlers share this method; a center handler
            // moves no edge here.
            horizontalEdge.constrainTo(x, y, bounds, minSafeEdge, 1f);
        }
        if (verticalEdge != null) {
            verticalEdge.constrainTo(x, y, bounds, minSafeEdge, 1f);
        }
    }
}
