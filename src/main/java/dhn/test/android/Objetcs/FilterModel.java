/*
 * Pairs a filter string with a selected flag; both fields are public and mutable.
 */
package dhn.test.android.Objetcs;

public class FilterModel {

    public String Filter;
    public boolean isSelected;

    public FilterModel(String Filter, boolean isSelected) {
        this.Filter = Filter;
        this.isSelected = isSelected;
    }
}
