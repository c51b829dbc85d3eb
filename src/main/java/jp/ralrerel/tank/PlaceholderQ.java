/*
 * Declares an empty abstract class with no fields or methods.
 */
package jp.ralrerel.tank;

public abstract class PlaceholderQ {
}
