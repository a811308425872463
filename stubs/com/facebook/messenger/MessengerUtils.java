// Stand-in for the Messenger SDK, which can't be had here: it sends the content to the Messenger
// app with an ACTION_SEND intent for result, and nothing more.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";

    /**
     * Unlike the Messenger SDK, which opens Messenger's Play Store page when the app isn't
     * installed, this stub only logs a warning and sends nothing.
     */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("MessengerUtils", "Messenger is not installed");
        }
    }
}
