/*
 * Static helpers for the live module: showing and hiding the soft keyboard for a view, converting
 * UserOtherInfo to and from org.json objects through Gson, and encoding the stored user_id.
 * getUserName and getKZUserName are inverses. The encoded form is the lowercased id followed by
 * one flag per character, '1' if that character was uppercase and '0' otherwise.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUtils {

    /**
     * Gets the manager through the application context and closes the keyboard attached to the
     * view's window token.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the current state rather than forcing the keyboard open, so calling
     * this while the keyboard is already up hides it.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns a JSONObject built from Gson output, or null if that output cannot be parsed.
     */
    public static JSONObject toJsonObject(UserOtherInfo userOtherInfo) {
        JSONObject jsonObject = null;
        Gson gson = new Gson();
        String jsonAll = gson.toJson(userOtherInfo);
        try {
            jsonObject = new JSONObject(jsonAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    //json转换成UserOtherInfo
    public static UserOtherInfo toObject(JSONObject jsonObject) {
        // Round-trips through the JSON text; a null jsonObject throws at toString.
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), UserOtherInfo.class);
    }

    // 前半部分为小写id，后半部分为大写标识，还原出原始的user_id
    public static String getKZUserName(String user_id) {
        // Empty input returns empty. A null id throws at equals.
        if (user_id.equals("")) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The input must have even length. For "abc010" the split at 3 gives "abc" and flags
        // "010", producing "aBc". With an odd length the flag half is one longer, and indexing
        // lowCaseId past its end throws StringIndexOutOfBoundsException.
        String lowCaseId = user_id.substring(0, user_id.length() / 2);
        String idCode = user_id.substring(user_id.length() / 2, user_id.length());
        for (int i = 0; i < idCode.length(); i++) {
            if (String.valueOf(idCode.charAt(i)).equals("1")) {
                stringBuilder.append(Character.toUpperCase(lowCaseId.charAt(i)));
            } else {
                stringBuilder.append(lowCaseId.charAt(i));
            }
        }
        return stringBuilder.toString();

    }

    // 将小写的user_id（userId）转换为包含大写标识的新UserId（userName）
    public static String getUserName(Activity activity) {
        // Reads the stored id, which is the empty string when none is saved.
        String user_id = SharedPreferencesUtils.getString(activity, "user_id", "");
        if (user_id.equals("")) {
            return "";
        }
        // Starts from the lowercased id and then appends one flag per original character; for
        // example "aBc" becomes "abc010", which getKZUserName turns back into "aBc".
        StringBuilder stringBuilder = new StringBuilder(user_id.toLowerCase());
        for (int i = 0; i < user_id.toCharArray().length; i++) {
            // Uppercase letters get flag 1; digits and lowercase letters get 0.
            if (!Character.isDigit(user_id.toCharArray()[i]) && Character.isUpperCase(user_id.toCharArray()[i])) {
                stringBuilder.append(1);
            } else {
                stringBuilder.append(0);
            }
        }

        return stringBuilder.toString();

    }

    /**
     * Returns the stored id with its original case, or the empty string when none is saved.
     */
    public static String getUserId(Activity activity) {
        return SharedPreferencesUtils.getString(activity, "user_id", "");
    }
}
