/*
 * Feeds PointerTracker hand-built multi-touch events and checks which of its four slots each
 * pointer id takes, what update returns for each action and what fillCoordinates writes per slot.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointerTrackerTest {
    /**
     * The pointer index goes into the action's bits from 8 up, as MotionEvent packs it; y is x +
     * 1, so x and y can be told apart in the slots.
     */
    private static MotionEvent event(int action, int actionIndex, int[] ids, float[] xs) {
        PointerProperties[] properties = new PointerProperties[ids.length];
        PointerCoords[] coords = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = xs[i] + 1;
        }
        return MotionEvent.obtain(0, 0, action | (actionIndex << 8), ids.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void keepsSlotsOverDownAndUpOfSeveralPointers() {
        PointerTracker tracker = new PointerTracker();
        float[] x = new float[4];
        float[] y = new float[4];

        // A first finger returns 0, which is ACTION_DOWN; a later finger's POINTER_DOWN also
        // returns 0, and a POINTER_UP returns 1, which is ACTION_UP, so each finger looks to the
        // game like a single pointer.
        assertEquals(0, tracker.update(event(MotionEvent.ACTION_DOWN, 0, new int[] {7}, new float[] {10})));
        tracker.fillCoordinates(x, y);
        assertEquals(0, tracker.getSlotIndex());

        // a second finger takes slot 1
        assertEquals(0, tracker.update(event(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {7, 9}, new float[] {10, 50})));
        tracker.fillCoordinates(x, y);
        // getSlotIndex gives the slot of the pointer that just acted, here id 9 in slot 1.
        assertEquals(1, tracker.getSlotIndex());
        assertEquals(2, tracker.getPointerCount());
        assertEquals(50f, x[1], 0f);
        assertEquals(51f, y[1], 0f);

        // the first finger lifts: slot 0 frees, the second finger keeps slot 1
        assertEquals(1, tracker.update(event(MotionEvent.ACTION_POINTER_UP, 0, new int[] {7, 9}, new float[] {10, 50})));
        tracker.fillCoordinates(x, y);
        // After id 7 lifts, the tracker reports slot 0, the slot that was freed, while a later
        // move of id 9 reports slot 1.
        assertEquals(0, tracker.getSlotIndex());
        assertEquals(MotionEvent.ACTION_MOVE, tracker.update(event(MotionEvent.ACTION_MOVE, 0, new int[] {9}, new float[] {60})));
        tracker.fillCoordinates(x, y);
        assertEquals(1, tracker.getSlotIndex());

        // a new finger takes the freed slot 0
        assertEquals(0, tracker.update(event(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {9, 3}, new float[] {60, 20})));
        tracker.fillCoordinates(x, y);
        assertEquals(0, tracker.getSlotIndex());
        // Id 3 takes free slot 0 with x 20, and id 9 stays in slot 1 at the 60 of its last move.
        assertEquals(20f, x[0], 0f);
        assertEquals(60f, x[1], 0f);
    }

    @Test
    public void moreThanFourPointersCancel() {
        PointerTracker tracker = new PointerTracker();
        // A fifth pointer, at index 4, returns 3, which is ACTION_CANCEL.
        assertEquals(3, tracker.update(event(MotionEvent.ACTION_POINTER_DOWN, 4, new int[] {0, 1, 2, 3, 4},
                new float[] {1, 2, 3, 4, 5})));
    }
}
