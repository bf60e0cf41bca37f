/*
 * Resizes the shared Edge rectangle from a dragged corner while keeping the aspect ratio passed as
 * the third argument. One of the handler's two edges follows the touch through constrainTo and the
 * other is recomputed from the ratio. If that derived edge lands near the bounds, it is snapped
 * and the first edge is recomputed instead.
 */
package app.consent;

import android.graphics.Rect;

final class ResizeHandler extends DragHandler {


    ResizeHandler(Edge horiz, Edge vert) {
        super(horiz, vert);
    }

    @Override
    final void updateCropWindow(float newX, float newY, float aspectRatio,
                                Rect bounds, float minSafeEdge) {
        float xb, yb, xt, yt;
        xb = this.horizontalEdge != Edge.LEFT ? Edge.LEFT.position : newX;
        yt = this.verticalEdge != Edge.TOP ? Edge.TOP.position : newY;
        xt = this.horizontalEdge != Edge.RIGHT ? Edge.RIGHT.position : newX;
        yb = this.verticalEdge != Edge.BOTTOM ? Edge.BOTTOM.position : newY;
        // Example: a trial rect 0 to 300 wide and 0 to 100 high gives 3; with aspectRatio 2 the
        // horizontal edge leads.
        float ratioCorner = (xt - xb) / (yb - yt);
        if (ratioCorner > aspectRatio) {
            // wider than the aspect ratio: move the horizontal edge first
            this.activeEdges.first = this.horizontalEdge;
            this.activeEdges.second = this.verticalEdge;
        } else {
            // move the vertical edge first
            this.activeEdges.first = this.verticalEdge;
            this.activeEdges.second = this.horizontalEdge;
        }
        Edge first = this.activeEdges.first;
        Edge second = this.activeEdges.second;

        first.constrainTo(newX, newY, bounds, minSafeEdge, aspectRatio);
        second.adjustAnchor(aspectRatio);
        if (second.isNearEdge(bounds, minSafeEdge)) {
            second.snapToEdge(bounds);
            first.adjustAnchor(aspectRatio);
        }
    }
}
