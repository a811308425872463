/*
 * Tests of the share panel and the rating prompt, run through an EditorTest instance whose open
 * and save helpers drive the editor. Share targets are made present by installing bare
 * PackageInfos into the package manager. Each click is checked through the next started activity,
 * which must be an ACTION_SEND carrying a stream Uri and addressed to one package. The rating
 * tests preset the save counter in TipPreferences so that the next save is the third. They then
 * check what the star, OK and cancel buttons write back to the same preferences.
 */
package com.brinedor.fotoproedit.activity;

import static com.Sticker.camerasa.AppHost.advance;
import static com.Sticker.camerasa.AppHost.drawableId;
import static com.Sticker.camerasa.AppHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Sticker.camerasa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LoadingDialog;
import unnamed.TipPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareAndRatingTest {

    /**
     * Used only for its helpers and its editor field, which openFromCamera sets; its own tests do
     * not run from here.
     */
    private final EditorTest screen = new EditorTest();

    private void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Clicks a share button and returns the target package, or null when nothing was started. The
     * progress dialog must already be gone right after the click.
     */
    private String sentTo(int buttonId) throws Exception {
        screen.editor.findViewById(buttonId).performClick();
        assertNull(field(screen.editor, "progressDialog"));
        Intent sent = shadowOf(screen.editor).getNextStartedActivity();
        if (sent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        return sent.getPackage();
    }

    @Test
    public void shareButtonsSendSavedPictureToTheirApps() throws Exception {
        screen.openFromCamera(10000, 0.7f, 6);
        // Before any save, and with no app installed, the button starts nothing.
        assertNull(sentTo(R.id.btn_share_fb));
        screen.save();
        install("com.facebook.katana", "com.twitter.android", "jp.naver.line.android", "com.sina.weibo", "com.facebook.orca");
        assertEquals("com.facebook.katana", sentTo(R.id.btn_share_fb));
        assertEquals("com.twitter.android", sentTo(R.id.btn_share_twitter));
        assertEquals("jp.naver.line.android", sentTo(R.id.btn_share_line));
        assertEquals("com.sina.weibo", sentTo(R.id.btn_share_weibo));
        assertEquals("com.facebook.orca", sentTo(R.id.btn_share_fb_message));
        // The app for this button was not installed, so nothing is sent and the not-installed
        // toast shows.
        assertNull(sentTo(R.id.btn_share_instagram));
        assertEquals(screen.editor.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStripSendsToEachApp() throws Exception {
        screen.openFromCamera(10000, 0.7f, 6);
        screen.save();
        // The strip's order, with one entry per view; two strip entries send to the same package,
        // so it is listed twice.
        List<String> expected = Arrays.asList("com.facebook.katana", "com.facebook.orca", "com.instagram.android",
                "com.twitter.android", "jp.naver.line.android", "com.kakao.talk", "com.tumblr", "com.tencent.mm",
                "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
        install(expected.toArray(new String[0]));
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.editor.findViewById(R.id.share_scroll_view)).getChildAt(0);
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).performClick();
            assertNull(field(screen.editor, "progressDialog"));
            // getNextStartedActivity removes each intent as it is read, so every click is matched
            // to its own intent.
            sent.add(shadowOf(screen.editor).getNextStartedActivity().getPackage());
        }
        assertEquals(expected, sent);
    }

    private Dialog ratingAfterThirdSave() throws Exception {
        screen.openFromCamera(10000, 0.7f, 6);
        // Presets the counter to 2 so this save is the third; the 1000 ms of frames let the prompt
        // appear.
        TipPreferences.putInt("SavePhotoTimes", 2);
        screen.save();
        advance(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void fiveStarsOpenStoreAndNeverAskAgain() throws Exception {
        Dialog dialog = ratingAfterThirdSave();
        // The fifth star opens the store page for the app's own package and records that the user
        // has rated.
        dialog.findViewById(R.id.dialog_five_star_4).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.Sticker.camerasa"), store.getData());
        assertTrue(TipPreferences.getBoolean("hasRateInSaveShareView1", false));

        // Even with the counter past three, a later save adds no rating dialog: apart from loading
        // dialogs, only the first prompt is among those shown.
        TipPreferences.putInt("SavePhotoTimes", 5);
        screen.save();
        advance(1000);
        int ratingDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            ratingDialogs += shown instanceof LoadingDialog ? 0 : 1;
        }
        assertEquals(1, ratingDialogs);
    }

    @Test
    public void fewerStarsShowThemAndResetTheCount() throws Exception {
        // The second star opens a follow-up dialog with the first two stars filled and the third
        // empty.
        ratingAfterThirdSave().findViewById(R.id.dialog_five_star_1).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        int[] stars = {R.id.dialog_five_star_0, R.id.dialog_five_star_1, R.id.dialog_five_star_2};
        assertEquals(R.drawable.icon_star_f, drawableId(((ImageView) second.findViewById(stars[0])).getDrawable()));
        assertEquals(R.drawable.icon_star_f, drawableId(((ImageView) second.findViewById(stars[1])).getDrawable()));
        assertEquals(R.drawable.icon_star, drawableId(((ImageView) second.findViewById(stars[2])).getDrawable()));
        // OK resets the counter to 0, stores a time for the prompt and leaves the rated flag
        // unset.
        second.findViewById(R.id.btn_ok).performClick();
        assertFalse(second.isShowing());
        assertEquals(0, TipPreferences.getInt("SavePhotoTimes", -1));
        assertTrue(TipPreferences.getLong("showfivestaralerttime", 0) > 0);
        assertFalse(TipPreferences.getBoolean("hasRateInSaveShareView1", false));
    }

    @Test
    public void cancelResetsTheCount() throws Exception {
        Dialog dialog = ratingAfterThirdSave();
        // Cancel also resets the counter and stores the time.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, TipPreferences.getInt("SavePhotoTimes", -1));
        assertTrue(TipPreferences.getLong("showfivestaralerttime", 0) > 0);
    }
}
