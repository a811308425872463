/*
 * Robolectric tests of the photo editor activity that drive it as a user would and check the
 * results through private fields and preview pixels. Each test opens the editor either as the
 * camera does or with an image URI. The camera path saves a red and green picture to a temporary
 * file and passes the filter id, level and orientation as extras. settle waits until decoding and
 * filtering are done before any assertion. Preview colours are read from the GL view's drawable,
 * and spread, luminance and grey turn pixels into numbers that can be compared. ShareAndRatingTest
 * reuses these helpers and the editor field.
 */
package com.brinedor.fotoproedit.activity;

import static com.Sticker.camerasa.AppHost.advance;
import static com.Sticker.camerasa.AppHost.field;
import static com.Sticker.camerasa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Sticker.camerasa.AppHost;
import com.Sticker.camerasa.R;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import unnamed.ImageSaver;
import unnamed.PhotoSaver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditorTest {

    /**
     * The activity under test, set by open; every helper reads it, so open must run before them.
     */
    ProEditAdjustActivity editor;

    /** A picture whose left half is red and right half green. */
    static Bitmap picture(int width, int height) {
        // The loop paints the left width/2 columns red, so for an odd width the middle column
        // stays green.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 60));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width / 2; x++) {
                bitmap.setPixel(x, y, Color.rgb(200, 60, 40));
            }
        }
        return bitmap;
    }

    /** Opens the editor as the camera does after a shot. */
    ProEditAdjustActivity openFromCamera(int filterId, float level, int orientation) throws Exception {
        AppHost.setUpDevice(true);
        // The intent carries no picture; the 600x800 picture is handed to the editor through
        // ImageSaver.
        ImageSaver.getInstance().saveBitmap(picture(600, 800), File.createTempFile("origin", ".jpg").getPath(), false);
        Intent intent = new Intent().putExtra(ProEditAdjustActivity.selectedFilterIdKey, filterId)
                .putExtra(ProEditAdjustActivity.selectedFilterLevelKey, level).putExtra("ori", orientation)
                .putExtra(ProEditAdjustActivity.fromCameraKey, true);
        return open(intent);
    }

    ProEditAdjustActivity open(Intent intent) throws Exception {
        editor = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /** Waits until the picture is shown and the work in the background has ended. */
    void settle() throws Exception {
        // Done when the activity is finishing after a failed open, or when the GL view exists and
        // no progress dialog is held.
        Callable<Boolean> idle = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return editor.isFinishing() || (glView() != null && field(editor, "progressDialog") == null);
            }
        };
        waitFor(idle);
        // After the first wait, real sleep and 400 ms of frames let work started from that state
        // begin, and the second wait lets it end.
        Thread.sleep(300);
        advance(400);
        waitFor(idle);
    }

    AdjustGLSurfaceView glView() throws Exception {
        return field(editor, "glView");
    }

    /** The pixel the preview shows at the picture's left half. */
    int shownLeft() throws Exception {
        Bitmap shown = ((BitmapDrawable) glView().getDrawable()).getBitmap();
        // A quarter across and half down lies inside the red half at any preview scale.
        return shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
    }

    /** The pixel the preview shows at the left side of the edge between the halves. */
    int shownEdge() throws Exception {
        Bitmap shown = ((BitmapDrawable) glView().getDrawable()).getBitmap();
        // The column just left of the centre is the last red one, next to the boundary, so effects
        // that act on edges change it.
        return shown.getPixel(shown.getWidth() / 2 - 1, shown.getHeight() / 2);
    }

    ViewGroup filterRow() {
        // The list's first child is the row holding one view per filter.
        return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.filter_list_view)).getChildAt(0);
    }

    void tapFilter(int index) throws Exception {
        filterRow().getChildAt(index).performClick();
        settle();
    }

    /**
     * Largest channel minus smallest: 0 for greys and 160 for rgb(200, 60, 40).
     */
    static int spread(int color) {
        return Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)))
                - Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color)));
    }

    static float luminance(int color) {
        // A weighted channel sum using the Rec. 601 luma factors.
        return 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
    }

    static boolean grey(int color) {
        // Grey means red is within 3 of green and green is within 3 of blue.
        return Math.abs(Color.red(color) - Color.green(color)) < 4 && Math.abs(Color.green(color) - Color.blue(color)) < 4;
    }

    @Test
    public void openedFromCameraShowsTurnedPictureWithPassedFilter() throws Exception {
        openFromCamera(10001, 1.0f, 1);
        Bitmap source = field(editor, "sourceBitmap");
        // orientation 1 turns the 600x800 picture by 270 degrees
        assertEquals(800, source.getWidth());
        assertEquals(600, source.getHeight());
        // The container takes the picture's 4:3 shape within the space the layout leaves for it;
        // 1032 * 3 / 4 = 774.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.findViewById(R.id.gl_container).getLayoutParams();
        // fitted into 1080 - 48 by 1920 - 552: width-bound, 1032 x 774
        assertEquals(1032, params.width);
        assertEquals(774, params.height);

        // Seven filter entries. The filter passed in must select entry 1, Mono, and both its
        // thumbnail and the preview come out grey.
        assertEquals(7, filterRow().getChildCount());
        assertEquals("Mono", ((TextView) ((ViewGroup) filterRow().getChildAt(1)).getChildAt(1)).getText().toString());
        assertTrue(filterRow().getChildAt(1).isSelected());
        Bitmap monoThumb = ((BitmapDrawable) ((ImageView) ((ViewGroup) filterRow().getChildAt(1)).getChildAt(0)).getDrawable()).getBitmap();
        // x = 2 is inside the thumbnail's red side, where an unfiltered pixel would be far from
        // grey.
        assertTrue(grey(monoThumb.getPixel(2, monoThumb.getHeight() / 2)));
        assertTrue(grey(shownLeft()));
    }

    @Test
    public void openedWithUriDecodesWithinMaxSize() throws Exception {
        AppHost.setUpDevice(true);
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        picture(3200, 2400).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        open(new Intent().putExtra(ProEditAdjustActivity.selectedImageUriKey, Uri.fromFile(file).toString()));
        Bitmap source = field(editor, "sourceBitmap");
        // The 3200x2400 picture arrives halved to 1600x1200, keeping its shape.
        assertEquals(1600, source.getWidth());
        assertEquals(1200, source.getHeight());
        // No filter was passed, so the preview keeps its colour.
        assertFalse(grey(shownLeft()));
    }

    @Test
    public void unreadableUriClosesWithError() throws Exception {
        AppHost.setUpDevice(true);
        // No file exists at this path, so the editor must finish and report the crop-image error
        // by toast.
        open(new Intent().putExtra(ProEditAdjustActivity.selectedImageUriKey, "file:///no/such/photo.jpg"));
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterTapsStrengthAndDone() throws Exception {
        openFromCamera(10000, 0.7f, 6);
        View strengthPanel = editor.findViewById(R.id.ly_seek_filter);
        int original = shownLeft();
        tapFilter(1);
        // Mono must at least halve the colour spread; the red half's spread is 160, so the result
        // must be under 80.
        assertTrue(spread(shownLeft()) < spread(original) / 2);
        assertEquals(View.VISIBLE, strengthPanel.getVisibility());
        // A second tap on the selected filter hides the strength panel, and entry 0 restores the
        // unfiltered pixel exactly.
        tapFilter(1);
        assertEquals(View.INVISIBLE, strengthPanel.getVisibility());
        tapFilter(0);
        assertEquals(original, shownLeft());
        tapFilter(0);
        assertEquals(View.INVISIBLE, strengthPanel.getVisibility());

        tapFilter(2);
        SeekBar strength = editor.findViewById(R.id.filter_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(strength).getOnSeekBarChangeListener();
        // setProgress does not track touches, so start and stop are called around it by hand. The
        // preview keeps the 70 strength until onStopTrackingTouch applies the new one.
        listener.onStartTrackingTouch(strength);
        strength.setProgress(30);
        TextView label = editor.findViewById(R.id.txt_filter_progress);
        assertEquals("30", label.getText().toString());
        // The label follows the thumb at 48 px plus 30% of the bar width less 99 px; for a 990 px
        // bar that is 48 + 267 = 315.
        assertEquals(48 + (int) ((strength.getWidth() - 99) * 0.3f), ((FrameLayout.LayoutParams) label.getLayoutParams()).leftMargin);
        int sepia70 = shownLeft();
        listener.onStopTrackingTouch(strength);
        settle();
        int sepia30 = shownLeft();
        assertNotEquals(sepia70, sepia30);
        // The weaker sepia must sit nearer the original in green than the stronger one.
        assertTrue(Math.abs(Color.green(sepia30) - Color.green(original)) < Math.abs(Color.green(sepia70) - Color.green(original)));

        // Done drops the filter: the preview returns to the original, the strength returns to the
        // 70 passed at start, and no entry stays selected.
        editor.findViewById(R.id.btn_filter_done).performClick();
        settle();
        assertEquals(original, shownLeft());
        assertEquals(70, strength.getProgress());
        assertFalse(filterRow().getChildAt(2).isSelected());
    }

    @Test
    public void adjustItemsChangePreviewCloseAndComplete() throws Exception {
        openFromCamera(10000, 0.7f, 6);
        int original = shownLeft();
        int edge = shownEdge();
        // Opening the adjust panel hides the filter panel.
        editor.findViewById(R.id.btn_adjust).performClick();
        advance(400);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_adjust).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.ly_filter).getVisibility());

        int[] items = {R.id.btn_brightness, R.id.btn_balance, R.id.btn_comtrait, R.id.btn_sharpen,
                R.id.btn_saturation, R.id.btn_shadow, R.id.btn_hightlight, R.id.btn_colotemp};
        int[] labels = {R.string.adjust_gamma, R.string.adjust_whiteblance, R.string.adjust_contrast, R.string.adjust_sharpen,
                R.string.adjust_saturation, R.string.adjust_shadow, R.string.adjust_highlight, R.string.adjust_colortemp};
        // The slider target for each item, expected to move it far enough from its current value
        // to change the preview.
        int[] moves = {85, 90, 95, 100, 0, 100, 100, 5};
        SeekBar slider = editor.findViewById(R.id.adjust_seekbar);
        for (int i = 0; i < items.length; i++) {
            editor.findViewById(items[i]).performClick();
            advance(400);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_seek_adjust).getVisibility());
            assertEquals(editor.getString(labels[i]), ((TextView) editor.findViewById(R.id.tv_adjust_fun)).getText().toString());
            int stored = slider.getProgress();
            slider.setProgress(moves[i]);
            // Sharpening leaves flat areas alike, so its effect is checked at the red and green
            // edge.
            if (items[i] == R.id.btn_sharpen) {
                assertNotEquals(edge, shownEdge());
            } else {
                // The item's label is the assertion message, so a failure names the item.
                assertNotEquals(editor.getString(labels[i]), original, shownLeft());
            }
            // Close discards the unapplied change: the slider panel hides, the preview returns,
            // and reopening the item shows the earlier slider value.
            editor.findViewById(R.id.btn_close).performClick();
            advance(400);
            assertEquals(View.INVISIBLE, editor.findViewById(R.id.ly_seek_adjust).getVisibility());
            assertEquals(original, shownLeft());
            editor.findViewById(items[i]).performClick();
            assertEquals(stored, slider.getProgress());
            editor.findViewById(R.id.btn_close).performClick();
            advance(400);
        }

        editor.findViewById(R.id.btn_brightness).performClick();
        slider.setProgress(90);
        int brighter = shownLeft();
        // Complete makes the adjusted picture the new base. The wait holds until baseBitmap and
        // editedBitmap are the same object and the preview shows the brighter pixel.
        editor.findViewById(R.id.btn_complet).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(editor, "baseBitmap") == field(editor, "editedBitmap") && shownLeft() == brighter;
            }
        });
        assertTrue(Color.red(brighter) > Color.red(original));
        editor.findViewById(R.id.btn_filter).performClick();
        settle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_filter).getVisibility());
        // Mono on top of the completed brightening removes the colour but stays lighter than the
        // original, so the filter acts on the adjusted base.
        tapFilter(1);
        assertTrue(spread(shownLeft()) < spread(brighter) / 2);
        assertTrue(luminance(shownLeft()) > luminance(original) + 10);
    }

    @Test
    public void rotateFlipAndCompare() throws Exception {
        openFromCamera(10000, 0.7f, 6);
        // back to the original after a filter: the turn acts on the unfiltered picture
        tapFilter(1);
        tapFilter(0);
        // Turning right swaps 600x800 into 800x600.
        editor.findViewById(R.id.btn_rotate_right).performClick();
        Bitmap turned = field(editor, "editedBitmap");
        assertEquals(800, turned.getWidth());
        assertEquals(600, turned.getHeight());
        // turned right, the red left half is now on top
        assertEquals(Color.rgb(200, 60, 40), turned.getPixel(400, 100));
        // The vertical flip moves the red top half to the bottom, and the horizontal flip keeps it
        // there, so (10, 500) is still red.
        editor.findViewById(R.id.btn_flip_v).performClick();
        assertEquals(Color.rgb(200, 60, 40), ((Bitmap) field(editor, "editedBitmap")).getPixel(400, 500));
        editor.findViewById(R.id.btn_flip_h).performClick();
        assertEquals(Color.rgb(200, 60, 40), ((Bitmap) field(editor, "editedBitmap")).getPixel(10, 500));

        View container = editor.findViewById(R.id.gl_container);
        ImageView unedited = field(editor, "previewImage");
        long time = SystemClock.uptimeMillis();
        // Pressing on the preview shows the unedited picture, and lifting the finger hides it
        // again.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(View.VISIBLE, unedited.getVisibility());
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(View.INVISIBLE, unedited.getVisibility());
    }

    void save() throws Exception {
        editor.findViewById(R.id.btn_save).performClick();
        // Waits until the saving flag is cleared, no progress dialog is held and the share panel
        // is visible; the 600 ms of frames afterwards let what the panel posts run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !(Boolean) field(editor, "saving") && field(editor, "progressDialog") == null
                        && editor.findViewById(R.id.layout_share).getVisibility() == View.VISIBLE;
            }
        });
        advance(600);
    }

    @Test
    public void saveWritesEditedPictureAndOpensSharePanel() throws Exception {
        openFromCamera(10001, 1.0f, 6);
        editor.findViewById(R.id.btn_adjust).performClick();
        // Full saturation on top of Mono: the written pixel must still be grey, so the saved file
        // carries the filter.
        editor.findViewById(R.id.btn_saturation).performClick();
        ((SeekBar) editor.findViewById(R.id.adjust_seekbar)).setProgress(100);
        save();

        File[] saved = new File(PhotoSaver.getRootPath()).listFiles();
        File photo = null;
        // Keeps the last .jpg listed, since the folder may hold other files.
        for (File file : saved) {
            if (file.getName().endsWith(".jpg")) {
                photo = file;
            }
        }
        assertNotNull(photo);
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        byte[] jpeg = java.nio.file.Files.readAllBytes(photo.toPath());
        Bitmap written = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // With orientation 6 the 600x800 picture is saved unturned, unlike orientation 1.
        assertEquals(600, written.getWidth());
        assertEquals(800, written.getHeight());
        assertTrue(grey(written.getPixel(100, 400)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ly_share_tips).getVisibility());

        // Back closes one layer at a time: first the share panel, then the adjust slider, and only
        // then the activity.
        editor.onBackPressed();
        advance(400);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
        editor.findViewById(R.id.btn_brightness).performClick();
        advance(400);
        editor.onBackPressed();
        advance(400);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.ly_seek_adjust).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedSaveIsReported() throws Exception {
        openFromCamera(10000, 0.7f, 6);
        // A plain file where the photo folder goes makes the save fail.
        AppHost.blockPhotoFolder();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(editor.getString(R.string.photo_share_save_fail), AppHost.waitForToast());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
        // The dialog shown while saving must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Deleting the blocking file lets the second save succeed.
        new File(PhotoSaver.getRootPath()).delete();
        save();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_share).getVisibility());
    }
}
