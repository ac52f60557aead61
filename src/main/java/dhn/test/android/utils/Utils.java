/*
 * Static helpers used across the app: boolean and int settings in the default SharedPreferences, a
 * connectivity check, paths under Constant.RootDirPath, bitmap saving and listing, and media store
 * updates. A download is the photo id plus .jpg in the download folder, which is where
 * isPhotoExistInSDCard looks. savePicture also asks the media scanner to index the new file. One
 * private writer, saveBitmap, serves all three save methods and reports failure as null.
 */
package dhn.test.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import dhn.test.android.Objetcs.FontModel;
import dhn.test.android.Objetcs.ImageData;

public class Utils {

    /**
     * Saved works live here: the folder that savePicture writes and getMyWorksFromSdcard reads.
     */
    static final String MyWorksFolder = "MyWorks/";
    /**
     * The folder for downloaded photos; getSDCardPath and CreateDir(true) both point here.
     */
    static final String DownloadFolder = "Download/";

    public static boolean getPref(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getPref(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void incrementCommonCounter(Context context) {
        // Starts from 0 when unset, so the first call stores 1.
        setPref(context, "Common_Counter", getPref(context, "Common_Counter", 0) + 1);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Creates the download folder (true) or the saved works folder (false) and returns its path,
     * or null when it cannot be made.
     */
    public static String CreateDir(Context context, boolean isDownload) {
        File dir = new File(Constant.RootDirPath + (isDownload ? DownloadFolder : MyWorksFolder));
        // An existing folder is returned as is; null comes back only when it is absent and mkdirs
        // fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getSDCardPath(Context context, String id) {
        // Always a .jpg name, e.g. id 42 gives RootDirPath + Download/42.jpg.
        return Constant.RootDirPath + DownloadFolder + id + ".jpg";
    }

    public static boolean isPhotoExistInSDCard(Context context, String id) {
        return new File(getSDCardPath(context, id)).exists();
    }

    /**
     * The saved works, newest first.
     */
    public static ArrayList<ImageData> getMyWorksFromSdcard() {
        ArrayList<ImageData> works = new ArrayList<>();
        File[] files = new File(Constant.RootDirPath + MyWorksFolder).listFiles();
        if (files == null) {
            return works;
        }
        // File's natural order compares pathnames, so names that sort later come first; that is
        // newest first only if later works get names that sort later.
        Arrays.sort(files, Collections.reverseOrder());
        for (File file : files) {
            // Subfolders are skipped.
            if (file.isFile()) {
                ImageData data = new ImageData();
                data.file = file.getName();
                // Drops only the last extension: photo.v2.png gives id photo.v2, and a name with
                // no dot stays whole.
                data.id = file.getName().replaceFirst("\\.[^.]*$", "");
                data.sdcardPath = file.getAbsolutePath();
                works.add(data);
            }
        }
        return works;
    }

    public static void deletefromSDCard(Context context, File file) {
        // The media store entry is removed only when deleting the file succeeds.
        if (file.delete()) {
            refreshdeleteGallery(context, file);
        }
    }

    public static void refreshGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void refreshdeleteGallery(Context context, File file) {
        try {
            // Deletes the MediaStore row whose DATA column equals this path, so galleries stop
            // listing the file.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public static String SaveFinalEffectImage(Context context, Bitmap bitmap, String name) {
        return saveBitmap(bitmap, Constant.RootDirPath + Constant.ImageArrayFolder, name + ".png",
                Bitmap.CompressFormat.PNG, 100);
    }

    public static String saveCropBmp(Context context, Bitmap bitmap, int index) {
        return saveBitmap(bitmap, Constant.RootDirPath + Constant.ImageTempFolder, index + ".png",
                Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * png in any case gives PNG, any other type JPEG. If CreateDir returns null, new File(null)
     * throws inside saveBitmap and null comes back.
     */
    public static String savePicture(Context context, Bitmap bitmap, String name, int quality, String type) {
        String path = saveBitmap(bitmap, CreateDir(context, false), name + "." + type,
                type.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
        // Only a successful save is scanned into the gallery.
        if (path != null) {
            refreshGallery(context, new File(path));
        }
        return path;
    }

    private static String saveBitmap(Bitmap bitmap, String folder, String fileName, Bitmap.CompressFormat format, int quality) {
        try {
            File dir = new File(folder);
            // If the folder cannot be made, FileOutputStream throws below and null is returned.
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // The path is returned whenever no exception occurs.
            bitmap.compress(format, quality, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Debug.PrintException(e);
            return null;
        }
    }

    /**
     * Deletes the working copies that the editing screens saved for one session.
     */
    public static void DeleteTempImageArray() {
        File[] files = new File(Constant.RootDirPath + Constant.ImageArrayFolder).listFiles();
        if (files != null) {
            // Removes each entry directly in the folder; File.delete removes only empty folders,
            // so any with contents stay.
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Bitmap getCacheBitMap(View view) {
        // A view not yet measured has zero size, which createBitmap rejects, so null is returned
        // instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Typeface getBold(Context context) {
        // Each call loads a new Typeface from the assets.
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
    }

    public static Context GetDialogContext(Activity activity) {
        return activity;
    }

    public static ArrayList<FontModel> shuffleListFont(ArrayList<FontModel> fonts) {
        // Shuffles the caller's list in place and returns that same list.
        Collections.shuffle(fonts);
        return fonts;
    }
}
