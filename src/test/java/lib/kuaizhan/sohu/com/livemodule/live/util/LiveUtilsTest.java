/*
 * Checks LiveUtils in a Robolectric runtime: conversion between a stored user id and the chat user
 * name, a JSON round trip of UserOtherInfo, and showing and hiding the soft keyboard.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveUtilsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up Activity to use
     * as Context and as the host for views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void userNameFlagsUpperCaseAndKZUserNameRestoresIt() {
        // With no user id stored, both conversions return empty strings.
        assertEquals("", LiveUtils.getUserName(activity));
        assertEquals("", LiveUtils.getKZUserName(""));

        SharedPreferencesUtils.putString(activity, "user_id", "aB3c");
        assertEquals("aB3c", LiveUtils.getUserId(activity));
        // The expected name is the id in lower case followed by one digit per character, 1 where
        // that character was upper-case. For aB3c only B, at index 1, is upper-case, giving 0100.
        assertEquals("ab3c0100", LiveUtils.getUserName(activity));
        assertEquals("aB3c", LiveUtils.getKZUserName("ab3c0100"));

        // Upper-case letters at positions 48 to 57 are flagged too.
        String longId = "x".repeat(50) + "ABCDEFGHIJ";
        SharedPreferencesUtils.putString(activity, "user_id", longId);
        // Decoding the encoded name must give back the original id, upper-case letters included.
        assertEquals(longId, LiveUtils.getKZUserName(LiveUtils.getUserName(activity)));
    }

    @Test
    public void userInfoSurvivesJsonRoundTrip() {
        UserOtherInfo info = new UserOtherInfo();
        info.userId = "u1";
        info.nickyName = "Alice";
        info.signature = "sig";
        info.avatar = new UserOtherInfo.Avatar();
        info.avatar.large = "large";
        info.avatar.tiny = "tiny";
        assertEquals(info, LiveUtils.toObject(LiveUtils.toJsonObject(info)));
    }

    @Test
    public void keyboardIsShownAndHidden() {
        EditText input = new EditText(activity);
        // The EditText is attached to the activity's window before the keyboard is requested for
        // it.
        activity.setContentView(input);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        LiveUtils.showKeyboard(input);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        LiveUtils.hideKeyboard(input);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
