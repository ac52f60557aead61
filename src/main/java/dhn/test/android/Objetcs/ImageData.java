/*
 * One picture: its id, its file name and its local path.
 */
package dhn.test.android.Objetcs;

public class ImageData {

    public String id;
    public String file;
    public String sdcardPath;
}
