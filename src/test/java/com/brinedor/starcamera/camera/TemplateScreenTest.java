/*
 * Robolectric tests for PhotoAddFilterActivity, which lays out one album photo or a set of camera
 * shots in a template, filters and softens them, and saves the result. An album launch carries
 * PHOTO_FROM_ALBUM, URIS_FROM_ALBUM and FILTERINFO_ID. A camera launch carries TEMPLATE_ID and
 * needs its shots handed to TemplateManager before the activity is built. After every launch or
 * filter tap, settle() waits until the screen finishes or is done processing with at least one
 * processed bitmap, then lets another 800 ms pass. Source photos are a strong red-orange, so
 * grey() on a drawn pixel shows whether a mono-style filter was applied.
 */
package com.brinedor.starcamera.camera;

import static com.Sticker.camerasa.AppHost.advance;
import static com.Sticker.camerasa.AppHost.draw;
import static com.Sticker.camerasa.AppHost.field;
import static com.Sticker.camerasa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Sticker.camerasa.AppHost;
import com.Sticker.camerasa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.PhotoSaver;
import unnamed.TemplateManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TemplateScreenTest {

    private PhotoAddFilterActivity screen;

    @After
    public void tearDown() {
        // One test changes the default locale, so it is reset to US after every test.
        Locale.setDefault(Locale.US);
    }

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour rgb(200, 60, 40) is far from grey, so grey() can only pass once a filter has
        // removed its colour.
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        return bitmap;
    }

    private void open(Intent intent) throws Exception {
        AppHost.setUpDevice(true);
        screen = Robolectric.buildActivity(PhotoAddFilterActivity.class, intent).setup().get();
        settle();
    }

    private void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Finishing also ends the wait, so unreadable input cannot hang the test;
                // otherwise processing must be false and processedBitmaps non-empty.
                return screen.isFinishing() || (!(Boolean) field(screen, "processing") && !((ArrayList<?>) field(screen, "processedBitmaps")).isEmpty());
            }
        });
        advance(800);
    }

    private void openFromAlbum(String uri, int filterId) throws Exception {
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(uri);
        open(new Intent().putExtra("PHOTO_FROM_ALBUM", true).putStringArrayListExtra("URIS_FROM_ALBUM", uris)
                .putExtra("FILTERINFO_ID", filterId));
    }

    private String albumPhoto(int width, int height) throws Exception {
        File file = File.createTempFile("album", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return Uri.fromFile(file).toString();
    }

    private int shownColor() {
        // Reads the centre pixel of what iv_compose actually draws, after any filter.
        Bitmap shown = draw(screen.findViewById(R.id.iv_compose));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static boolean grey(int color) {
        // Grey means each neighbouring channel pair differs by less than 4; the source colour
        // differs by 140 and 20.
        return Math.abs(Color.red(color) - Color.green(color)) < 4 && Math.abs(Color.green(color) - Color.blue(color)) < 4;
    }

    private void tapFilter(int index) throws Exception {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.listview_filter)).getChildAt(0)).getChildAt(index).performClick();
        // Each tap re-runs processing, so settle() waits for the new bitmaps.
        settle();
    }

    @Test
    public void albumPhotoIsLaidOutWithPreselectedFilter() throws Exception {
        openFromAlbum(albumPhoto(1200, 900), 10001);
        View container = screen.findViewById(R.id.filterimagecontainer);
        // ratio 4:3 fits the full 1080 width: 1080 x 810
        assertEquals(1080, container.getLayoutParams().width);
        assertEquals(810, container.getLayoutParams().height);
        // The template's ratio is 4 / 3, matching the 1200x900 photo.
        assertEquals(4 / 3f, ((unnamed.TemplateInfo) field(screen, "template")).ratio, 0.001f);
        // Filter 10001 was preselected, so the composed picture is already grey on opening.
        assertTrue(grey(shownColor()));
        Bitmap original = draw(screen.findViewById(R.id.iv_originalView));
        // The original view still shows the unfiltered colour, red above 180 and green below 90,
        // at the centre (540, 405) of 1080x810.
        assertTrue(Color.red(original.getPixel(540, 405)) > 180 && Color.green(original.getPixel(540, 405)) < 90);
    }

    @Test
    public void unreadableAlbumPhotoCloses() throws Exception {
        // A file URI that does not exist makes the screen finish with the crop error toast.
        openFromAlbum("file:///no/such/photo.jpg", 10000);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraShotsAreLaidOutAndSavedOnce() throws Exception {
        ArrayList<Bitmap> shots = new ArrayList<Bitmap>();
        shots.add(photo(1200, 1600));
        // The shots must be given to TemplateManager before the activity is built, because the
        // TEMPLATE_ID launch carries no image.
        TemplateManager.getInstance().setBitmaps(shots);
        open(new Intent().putExtra("TEMPLATE_ID", 0));
        View container = screen.findViewById(R.id.filterimagecontainer);
        assertEquals(1080, container.getLayoutParams().width);
        // A 1200x1600 shot in template 0 is laid out 1080x1440.
        assertEquals(1440, container.getLayoutParams().height);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening with camera shots saves the picture on its own, and the wait is for
                // exactly one scanned path.
                return ShadowMediaScannerConnection.getSavedPaths().size() == 1;
            }
        });
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.startsWith(PhotoSaver.getRootPath()));
        // The saved file sits under the photo root and is not empty.
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void filterAppliesToEveryShotOfTemplate() throws Exception {
        ArrayList<Bitmap> shots = new ArrayList<Bitmap>();
        shots.add(photo(1200, 800));
        shots.add(photo(1200, 800));
        TemplateManager.getInstance().setBitmaps(shots);
        // Two 1200x800 shots in template 5.
        open(new Intent().putExtra("TEMPLATE_ID", 5));
        tapFilter(1);
        Bitmap shown = draw(screen.findViewById(R.id.iv_compose));
        // Both points, a quarter and three quarters down the drawn picture, must be grey, so the
        // filter reached every shot.
        assertTrue(grey(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4)));
        assertTrue(grey(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4)));
    }

    @Test
    public void filterTapsNamesTipsAndSliders() throws Exception {
        openFromAlbum(albumPhoto(900, 1200), 10000);
        // Index 1 is Mono, which turns the picture grey.
        tapFilter(1);
        assertTrue(grey(shownColor()));
        View name = screen.findViewById(R.id.tv_filtername);
        View swipeTip = screen.findViewById(R.id.layout_tip_fliping);
        assertEquals("Mono", ((TextView) name).getText().toString());
        assertEquals(View.VISIBLE, swipeTip.getVisibility());
        // the name is drawn over the swipe tip
        ViewGroup layers = (ViewGroup) name.getParent();
        assertTrue(layers.indexOfChild(name) > layers.indexOfChild(swipeTip));
        // The first filter tap also shows the random tip.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tip_random).getVisibility());

        // Tapping the same filter again opens its strength and soften sliders.
        tapFilter(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_seek_filter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_seek_soft).getVisibility());
        SeekBar strength = screen.findViewById(R.id.filter_seekbar);
        strength.setProgress(40);
        // Strength 40 sets both compose views to alpha 0.4 and labels the level "+ 40" with the
        // effect tag.
        assertEquals(0.4f, screen.findViewById(R.id.iv_compose).getAlpha(), 0.001f);
        assertEquals(0.4f, screen.findViewById(R.id.iv_fadecompose).getAlpha(), 0.001f);
        assertEquals("+ 40", ((TextView) screen.findViewById(R.id.tv_soft_level)).getText().toString());
        assertEquals(screen.getString(R.string.effect), ((TextView) screen.findViewById(R.id.tv_soft_tag)).getText().toString());
        SeekBar soften = screen.findViewById(R.id.sk_soften);
        soften.setProgress(30);
        // Moving the soften bar reuses the same label, now tagged soft, and stores softenLevel as
        // 0.3.
        assertEquals("+ 30", ((TextView) screen.findViewById(R.id.tv_soft_level)).getText().toString());
        assertEquals(screen.getString(R.string.soft), ((TextView) screen.findViewById(R.id.tv_soft_tag)).getText().toString());
        assertEquals(0.3f, (Float) field(screen, "softenLevel"), 0.001f);
        // A third tap on the same filter hides the sliders.
        tapFilter(1);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ly_seek_filter).getVisibility());

        // Filter names are looked up in the default locale at tap time; tearDown restores US
        // afterwards.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        tapFilter(2);
        assertEquals("怀旧", ((TextView) screen.findViewById(R.id.tv_filtername)).getText().toString());
    }

    @Test
    public void flingChangesFilterAndHoldShowsOriginal() throws Exception {
        openFromAlbum(albumPhoto(900, 1200), 10002);
        View touch = screen.findViewById(R.id.view_touch);
        long time = SystemClock.uptimeMillis();
        // A right-to-left swipe from x 900 to x 300 moves from filter 10002 to the next one,
        // 10003, named Warm.
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 900, 500, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 600, 505, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 300, 510, 0));
        settle();
        assertEquals(10003, (int) (Integer) field(screen, "filterId"));
        assertEquals("Warm", ((TextView) screen.findViewById(R.id.tv_filtername)).getText().toString());

        time = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // Holding a touch for 300 ms hides both composed views so only the original shows; lifting
        // the finger brings the composed view back.
        advance(300);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_compose).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_fadecompose).getVisibility());
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 500, 500, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_compose).getVisibility());
    }

    @Test
    public void filterPanelOpensClosesAndRandomHidesTips() throws Exception {
        openFromAlbum(albumPhoto(900, 1200), 10001);
        // The filter panel opens with btn_filter and closes with btn_filterclose.
        screen.findViewById(R.id.btn_filter).performClick();
        advance(400);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_filter).getVisibility());
        screen.findViewById(R.id.btn_filterclose).performClick();
        advance(400);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ly_filter).getVisibility());
        // After closing, the random tip is hidden and the swipe tip is shown; the random button
        // then hides the swipe tip too.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_tip_random).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tip_fliping).getVisibility());
        screen.findViewById(R.id.btn_random).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_tip_fliping).getVisibility());
    }

    @Test
    public void saveCapturesPictureOrReportsFailure() throws Exception {
        openFromAlbum(albumPhoto(1200, 900), 10001);
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowMediaScannerConnection.getSavedPaths().size() == 1;
            }
        });
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved JPEG keeps the 1080x810 layout and the grey filter of 10001.
        assertEquals(1080, picture.getWidth());
        assertEquals(810, picture.getHeight());
        assertTrue(grey(picture.getPixel(540, 405)));

        // A save into a blocked photo folder must end in the save-failure toast.
        AppHost.blockPhotoFolder();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.photo_share_save_fail), AppHost.waitForToast());
    }

    @Test
    public void backPopsFragmentThenLeavesWithSlide() throws Exception {
        openFromAlbum(albumPhoto(900, 1200), 10000);
        // Pushes an empty fragment onto the back stack and runs the transaction at once, so the
        // first back press has something to pop.
        screen.getSupportFragmentManager().beginTransaction().add(new Fragment(), "page").addToBackStack(null).commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        // The first back press only pops the fragment and the screen stays open.
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The second back press finishes the screen with slide_out_right as its exit animation.
        assertEquals(android.R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }
}
