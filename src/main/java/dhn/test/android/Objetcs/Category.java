/*
 * Plain holder for a status code, total count and picture list.
 */
package dhn.test.android.Objetcs;

import java.util.ArrayList;

public class Category {

    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
