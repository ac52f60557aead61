/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message or exception message
 * into the text null before logging; the Context argument is not read.
 */
package dhn.test.android.utils;

import android.content.Context;
import android.util.Log;

public class Debug {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void PrintException(Exception e) {
        Log.e("Exception", String.valueOf(e.getMessage()), e);
    }

    public static void printStackTrace(Context context, String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
