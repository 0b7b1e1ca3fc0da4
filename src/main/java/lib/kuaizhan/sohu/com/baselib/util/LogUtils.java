/*
 * Forwards error and debug logs to android.util.Log under the LiveModule tag unless a tag is
 * given; String.valueOf turns a null message into the text null.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LiveModule";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
