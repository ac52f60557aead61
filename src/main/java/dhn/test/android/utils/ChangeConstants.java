/*
 * Opens the system chooser to share one image file by file URI, with the file name as subject and
 * title; any failure is only logged.
 */
package dhn.test.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ChangeConstants {

    public static void shareImageDialog(Activity activity, String path, String fileName) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, fileName);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            activity.startActivity(Intent.createChooser(share, fileName));
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }
}
