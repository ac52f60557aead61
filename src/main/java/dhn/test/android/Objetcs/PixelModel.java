/*
 * Declares an empty public class with no fields or methods at all.
 */
package dhn.test.android.Objetcs;

public class PixelModel {
}
