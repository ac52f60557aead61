/*
 * Item handed to DownloadImageFile: the photo to fetch plus two flags.
 */
package dhn.test.android.Objetcs;

public class MyQueue {

    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
