package dhn.test.android.Objetcs;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import dhn.test.android.utils.Constant;

import java.util.HashMap;

/**
 * Addresses on the image server. The server's base URL is the setting Constant.BASE_URL, by
 * default the string resource base_url; it must end with "/".
 */
public class DataUrls {

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constant.BASE_URL, context.getString(dhn.test.com.photosuit.R.string.base_url));
    }

    /**
     * The query of one page of the image list: the offset of its first picture and the page size.
     */
    public static HashMap<String, String> getimages(Context context, String start, String count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("start", start);
        params.put("count", count);
        return params;
    }

    /**
     * The picture's file on the server; the server sends it at its own size, whatever size asks.
     */
    public static String getImageUrl(Context context, ImageData data, int size, boolean isThumb) {
        return getBaseUrl(context) + "images/" + Uri.encode(data.file);
    }

    /**
     * A saved work is a local file.
     */
    public static String getImageUrl(Context context, ImageData data) {
        return "file://" + data.sdcardPath;
    }
}
