/*
 * Pairs a font string with a selected flag; Utils.shuffleListFont reorders lists of these.
 */
package dhn.test.android.Objetcs;

public class FontModel {

    public String font;
    public boolean isSelected;

    public FontModel(String font, boolean isSelected) {
        this.font = font;
        this.isSelected = isSelected;
    }
}
