/*
 * Plain stand-in for the host app's share dialog, which the module finds by this class name at
 * run time: it hands the title, content and link to Android's share chooser.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public ShareUtils() {
    }

    public void showShareDialog(Context context, String title, String content, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + link);
        context.startActivity(Intent.createChooser(send, title));
    }
}
