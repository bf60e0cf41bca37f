/*
 * Robolectric tests of crop geometry on a 500 by 400 bounds rectangle. Edge positions are static
 * enum state shared by every handler. The @Before method therefore resets the selection to 100,100
 * to 300,200 before each test. Handlers move these shared positions, and the assertions read them
 * back.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropGeometryTest {

    private final Rect bounds = new Rect(0, 0, 500, 400);

    /**
     * Without this reset, a test would start from the edges the previous test left behind.
     */
    @Before
    public void selection() {
        Edge.LEFT.position = 100;
        Edge.TOP.position = 100;
        Edge.RIGHT.position = 300;
        Edge.BOTTOM.position = 200;
    }

    private static void assertSelection(float left, float top, float right, float bottom) {
        assertEquals(left, Edge.LEFT.position, 0.01f);
        assertEquals(top, Edge.TOP.position, 0.01f);
        assertEquals(right, Edge.RIGHT.position, 0.01f);
        assertEquals(bottom, Edge.BOTTOM.position, 0.01f);
    }

    @Test
    public void cornerResizeKeepsTheAspectRatio() {
        new ResizeHandler(Edge.RIGHT, Edge.BOTTOM).updateCropWindow(360, 260, 2f, bounds, 10);
        // With ratio 2 the selection keeps its width at twice its height: 320 by 160 here, with
        // the left and top edges unmoved.
        assertSelection(100, 100, 420, 260);
        assertEquals(2f, Edge.width() / Edge.height(), 0.01f);
    }

    @Test
    public void resizeNearTheBoundsSnapsAndKeepsTheRatio() {
        new ResizeHandler(Edge.RIGHT, Edge.BOTTOM).updateCropWindow(360, 395, 2f, bounds, 10);
        // The selection grows to 400 by 200, with the right edge resting on the bound at 500, so
        // the ratio still holds.
        assertSelection(100, 100, 500, 300);
    }

    @Test
    public void resizeStopsAtTheMinimumSize() {
        new ResizeHandler(Edge.RIGHT, Edge.BOTTOM).updateCropWindow(110, 105, 2f, bounds, 10);
        // A touch that would shrink the selection past the minimum leaves the height at that
        // minimum.
        assertEquals(Edge.MIN_SELECTION_EDGE, Edge.height(), 0.01f);
        assertEquals(2f, Edge.width() / Edge.height(), 0.01f);
    }

    @Test
    public void centerDragMovesTheWholeSelectionAndSnaps() {
        CenterDragHandler handler = new CenterDragHandler();
        handler.updateCropWindow(250, 200, 2f, bounds, 10);
        // The first drag moves the 200 by 100 selection so that its center, 250,200, sits at the
        // touch point.
        assertSelection(150, 150, 350, 250);

        handler.updateCropWindow(60, 60, 2f, bounds, 10);
        // The second touch is 190 left and 140 up of the first. Left would pass 0, so it ends on
        // the bound with the 200 width kept, while top ends at 10.
        assertSelection(0, 10, 200, 110);
    }

    @Test
    public void snappingAnEdgeShiftsItsOppositeTheSameWay() {
        // TOP snaps up 100 with BOTTOM following to 100: width 2 x 100 keeps RIGHT at 300.
        assertFalse(Edge.RIGHT.collidesWith(Edge.TOP, bounds, 2f));
        // BOTTOM snaps down 200 with TOP following to 300: LEFT stays at 100.
        assertFalse(Edge.LEFT.collidesWith(Edge.BOTTOM, bounds, 2f));
    }
}
