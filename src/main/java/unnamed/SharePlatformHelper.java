/*
 * Each shareTo method names one target app's package and hands off to share. share checks that the
 * app is installed, writes the bitmap to share.jpg in the external cache, and starts ACTION_SEND
 * for that package with the file and the optional text. The tag and title arguments are not passed
 * on. The callback is always called, once, with the success flag and whether a message was shown.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.Sticker.camerasa.R;

import java.io.File;

/**
 * Sends a picture to another app with an ACTION_SEND intent for that app's package.
 */
public class SharePlatformHelper {

    public interface ShareCallback {
        void onShareFinished(boolean success, boolean show);
    }

    public static void shareToFacebook(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareCallback callback) {
        share(activity, bitmap, "com.facebook.katana", text, callback);
    }

    public static void shareToInstagram(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareCallback callback) {
        share(activity, bitmap, "com.instagram.android", text, callback);
    }

    public static void shareToTwitter(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareCallback callback) {
        share(activity, bitmap, "com.twitter.android", text, callback);
    }

    public static void shareToWeibo(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareCallback callback) {
        share(activity, bitmap, "com.sina.weibo", text, callback);
    }

    public static void shareToTumblr(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareCallback callback) {
        share(activity, bitmap, "com.tumblr", text, callback);
    }

    public static void shareToLine(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, "jp.naver.line.android", text, callback);
    }

    public static void shareToQQ(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, "com.tencent.mobileqq", text, callback);
    }

    public static void shareToWechat(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        // Uses the same package as shareToMoment, so both open the same app's share screen.
        share(activity, bitmap, "com.tencent.mm", text, callback);
    }

    public static void shareToMoment(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, "com.tencent.mm", text, callback);
    }

    public static void shareToKakaoTalk(Activity activity, Bitmap bitmap, String tag, String text, ShareCallback callback) {
        share(activity, bitmap, "com.kakao.talk", text, callback);
    }

    private static void share(Activity activity, Bitmap bitmap, String packageName, String text, ShareCallback callback) {
        boolean success = false;
        // The name is fixed, so each share overwrites the file from the previous one.
        File file = new File(activity.getExternalCacheDir(), "share.jpg");
        // The && stops early, so nothing is written when the app is not installed.
        if (isInstalled(activity, packageName) && PhotoSaver.writeJpeg(bitmap, file)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            intent.setType("image/jpeg");
            // The image is shared as a file Uri that points into the app's external cache folder.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            try {
                // An installed app that does not accept this intent throws here, and that counts
                // as a failure.
                activity.startActivity(intent);
                success = true;
            } catch (ActivityNotFoundException e) {
                success = false;
            }
        }
        if (!success) {
            // The same message is shown for every failure: the app is missing, the write failed,
            // or no activity took the intent.
            ToastHelper.show(activity, R.string.share_app_not_installed);
        }
        // show is the opposite of success, so it is true exactly when the toast was shown;
        // callback must not be null.
        callback.onShareFinished(success, !success);
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // Flag 0 asks for no extra details; the lookup throwing is the only sign that the
            // package is missing.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
