/*
 * Pairs a frame string with a selected flag; both fields are public and mutable.
 */
package dhn.test.android.Objetcs;

public class FrameModel {

    public String Frame;
    public boolean isSelected;

    public FrameModel(String Frame, boolean isSelected) {
        this.Frame = Frame;
        this.isSelected = isSelected;
    }
}
