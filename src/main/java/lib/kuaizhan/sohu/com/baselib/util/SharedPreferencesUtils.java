/*
 * Reads and writes strings and booleans in one private preferences file, site_share_data, shared
 * by every caller, so keys from all features share one namespace. Writes use apply: the in-memory
 * value changes at once, so a get right after a put sees it, while the disk write happens in the
 * background and a failure is not reported.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 站点应用的偏好设置，登录用户的 user_id 也保存在这里
 */
public class SharedPreferencesUtils {

    public static final String FILE_NAME = "site_share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
