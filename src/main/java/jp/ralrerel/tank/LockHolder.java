/*
 * One shared object, taken in synchronized blocks around drawing on the screen.
 */
package jp.ralrerel.tank;

/**
 * The lock that drawing on the game screen holds, so that threads do not draw between each
 * other's checks and strokes.
 */
abstract class LockHolder {
    public static final Object lock = new Object();
}
