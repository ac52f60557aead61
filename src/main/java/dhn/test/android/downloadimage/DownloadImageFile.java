/*
 * Fetches one photo over HTTP on a background thread and writes it to its local download path.
 * onPreExecute signals the start; doInBackground opens the connection, checks for HTTP 200,
 * publishes progress once the body is about to be read, and copies the stream to the file.
 * onPostExecute then tells the state listener completed or failed and passes the boolean result
 * and the queue item on to AsyncListener. An exception during the copy deletes the partly written
 * file and yields false.
 */
package dhn.test.android.downloadimage;

import android.app.Activity;
import android.os.AsyncTask;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.MyQueue;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queued photo from the image server to Utils.getSDCardPath(activity, photo.id).
 * The listener hears true or false on the main thread when the download ends. type is not used.
 */
public class DownloadImageFile extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DownloadImageFile";

    public interface OnTaskStateListner {
        void onTaskStarted();

        void onTaskRunning();

        void onTaskCompleted();

        void onTaskFail();
    }

    private Activity activity;
    private MyQueue queue;
    private AsyncListener asyncListener;
    private OnTaskStateListner onTaskStateListner;

    public DownloadImageFile(Activity activity, MyQueue queue, int type, AsyncListener asyncListener, OnTaskStateListner onTaskStateListner) {
        this.activity = activity;
        this.queue = queue;
        this.asyncListener = asyncListener;
        this.onTaskStateListner = onTaskStateListner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onTaskStateListner != null) {
            onTaskStateListner.onTaskStarted();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The path depends only on the photo id, so downloading the same id again overwrites the
        // earlier file.
        File file = new File(Utils.getSDCardPath(activity, queue.photo.id));
        HttpURLConnection connection = null;
        try {
            // The size and thumb arguments make no difference: getImageUrl builds the same address
            // for any values.
            String url = DataUrls.getImageUrl(activity, queue.photo, 0, false);
            Debug.e(TAG, "download " + url + " to " + file);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns false before a file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Debug.e(TAG, "download failed: HTTP " + connection.getResponseCode());
                return false;
            }
            // Triggers onProgressUpdate on the main thread, so onTaskRunning fires only after a
            // 200 reply.
            publishProgress();
            File parent = file.getParentFile();
            // If the folder cannot be made, FileOutputStream throws below and the catch returns
            // false.
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            return true;
        } catch (Exception e) {
            Debug.PrintException(e);
            // a partial file would look like a finished download
            file.delete();
            return false;
        } finally {
            // Runs after success, failure and the early non-200 return alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (onTaskStateListner != null) {
            onTaskStateListner.onTaskRunning();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (onTaskStateListner != null) {
            // result is never null here, because doInBackground returns only the literals true or
            // false.
            if (result) {
                onTaskStateListner.onTaskCompleted();
            } else {
                onTaskStateListner.onTaskFail();
            }
        }
        // The state listener is told first, then the AsyncListener; either may be null.
        if (asyncListener != null) {
            asyncListener.responcedata(result, queue);
        }
    }
}
