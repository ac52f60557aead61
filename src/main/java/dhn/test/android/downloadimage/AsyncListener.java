/*
 * DownloadImageFile calls this on the main thread with its result and queue item.
 */
package dhn.test.android.downloadimage;

import dhn.test.android.Objetcs.MyQueue;

public interface AsyncListener {

    void responcedata(Boolean responce, MyQueue queueitem);
}
