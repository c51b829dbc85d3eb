/*
 * Maps up to four touch pointers to fixed slots 0 to 3, so a finger keeps its slot while others
 * come and go. update must run first for each MotionEvent. It stores the event, folds pointer
 * down/up into down/up and gives each new pointer the first free slot, where free is marked -1.
 * fillCoordinates then writes coordinates in slot order and frees the lifted pointer's slot.
 * getSlotIndex reports which slot the acting pointer holds.
 */
package jp.ralrerel.tank;

import android.view.MotionEvent;

class PointerTracker {
    private int action;
    private int pointerId;
    private int actionIndex;
    private int pointerCount;
    private MotionEvent event;

    private int[] activePointerIds = new int[4];

    /**
     * Returns the event index of the pointer held in the given slot. When that slot's id is absent
     * from the event it returns 0, so an empty slot reads the first pointer's coordinates.
     */
    private int findPointerIndex(int activePointer) {
        for (int i = 0; i < pointerCount; i++) {
            if (event.getPointerId(i) == activePointerIds[activePointer]) {
                return i;
            }
        }
        return 0;
    }

    public int update(MotionEvent event) {
        this.event = event;
        // Bits 8-15 give the acting pointer's index; pointer down/up fold into down/up.
        actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        action = this.event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            action = MotionEvent.ACTION_DOWN;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            action = MotionEvent.ACTION_UP;
        }
        // More than four pointers returns ACTION_CANCEL and leaves all state untouched.
        if (this.event.getPointerCount() > 4) {
            return MotionEvent.ACTION_CANCEL;
        }
        pointerCount = this.event.getPointerCount();
        pointerId = this.event.getPointerId(actionIndex);
        // When all four slots are taken the new id is not stored, and getSlotIndex later returns 0
        // for it.
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < 4; i++) {
                if (activePointerIds[i] == -1) {
                    activePointerIds[i] = pointerId;
                    break;
                }
            }
        }
        return action;
    }

    /**
     * x and y need room for getPointerCount() entries. Coordinates are read before the slot is
     * freed, so the lifted pointer's last position is still reported.
     */
    public void fillCoordinates(float[] x, float[] y) {
        for (int i = 0; i < pointerCount; i++) {
            x[i] = event.getX(findPointerIndex(i));
            y[i] = event.getY(findPointerIndex(i));
        }
        if (action == MotionEvent.ACTION_UP) {
            for (int i = 0; i < 4; i++) {
                if (activePointerIds[i] == pointerId) {
                    activePointerIds[i] = -1;
                    break;
                }
            }
            // When the last pointer lifts, every slot is reset, so no id stays stored once no
            // pointer remains.
            if (pointerCount == 1) {
                for (int i = 0; i < 4; i++) {
                    activePointerIds[i] = -1;
                }
            }
        }
    }

    public int getSlotIndex() {
        for (int i = 0; i < 4; i++) {
            if (pointerId == activePointerIds[i]) {
                return i;
            }
        }
        return 0;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public PointerTracker() {
        for (int i = 0; i < 4; i++) {
            activePointerIds[i] = -1;
        }
    }
}
