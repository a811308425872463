/*
 * Robolectric tests for ActivityCameraNew's photo side. They cover shutter and volume-key capture,
 * orientation and mirroring of captured frames, crops for each preview ratio, the self-timer,
 * frame-ratio cycling with its icons and bar heights, flash modes, the filter panel and
 * camera-open failure. start(withCameras) prepares the device through AppHost, and open() builds
 * the activity and keeps the controller, activity and preview in fields that click, tapFilter,
 * fling and waitForEditor share. feedFrame writes a PNG with a red top-left quarter and passes its
 * path in a system property that tearDown clears. Checks on which corner is red then show how the
 * photo was turned and mirrored.
 */
package com.brinedor.starcamera.camera;

import static com.Sticker.camerasa.AppHost.advance;
import static com.Sticker.camerasa.AppHost.drawableId;
import static com.Sticker.camerasa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Sticker.camerasa.AppHost;
import com.Sticker.camerasa.R;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import unnamed.ImageSaver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraScreenTest {

    private ActivityController<ActivityCameraNew> controller;
    private ActivityCameraNew camera;
    private CameraGLSurfaceView preview;

    private void start(boolean withCameras) {
        AppHost.setUpDevice(withCameras);
        open();
    }

    /**
     * Split from start() so a test can change camera info after AppHost.setUpDevice and before the
     * activity reads it.
     */
    private void open() {
        controller = Robolectric.buildActivity(ActivityCameraNew.class).setup();
        camera = controller.get();
        preview = camera.findViewById(R.id.cameraPreview_surfaceView);
        advance(500);
    }

    @After
    public void tearDown() {
        // Clears the frame path after every test so one test's fed frame does not carry into the
        // next.
        System.clearProperty("camera.standin.frame");
    }

    private void click(int id) {
        camera.findViewById(id).performClick();
        // Every click is followed by 400 ms through advance, so its effects are in place before
        // the next assertion.
        advance(400);
    }

    private Intent waitForEditor() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls with peek so the intent stays queued; the get call below then consumes it
                // and returns it.
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(camera).getNextStartedActivity();
    }

    /** A frame whose top-left quarter is red and the rest blue, fed to the camera. */
    private void feedFrame(int width, int height) throws Exception {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Only rows below height / 2 and columns below width / 2 are painted red: for 4000x3000
        // that is x < 2000 and y < 1500.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                frame.setPixel(x, y, Color.RED);
            }
        }
        // Written as lossless PNG so the red and blue edges keep their exact colours.
        File file = File.createTempFile("frame", ".png");
        FileOutputStream out = new FileOutputStream(file);
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.setProperty("camera.standin.frame", file.getAbsolutePath());
    }

    @Test
    public void shutterTakesPhotoAndOpensEditor() throws Exception {
        start(true);
        click(R.id.btn_capture);
        Intent intent = waitForEditor();

        assertEquals(ProEditAdjustActivity.class.getName(), intent.getComponent().getClassName());
        // A shutter photo with no filter chosen carries filter id 10002 at level 0.7 to the
        // editor, marked as coming from the camera.
        assertEquals(10002, intent.getIntExtra(ProEditAdjustActivity.selectedFilterIdKey, 0));
        assertEquals(0.7f, intent.getFloatExtra(ProEditAdjustActivity.selectedFilterLevelKey, 0), 0.001f);
        assertTrue(intent.getBooleanExtra(ProEditAdjustActivity.fromCameraKey, false));
        assertEquals(6, intent.getIntExtra("ori", 0));
        Bitmap picture = ImageSaver.getInstance().getBitmap();
        // The default 3:4 preview on a 1080-wide screen gives a 1080x1440 picture.
        assertEquals(1080, picture.getWidth());
        assertEquals(1440, picture.getHeight());
        // The captured original is also written as camera_photo_temp/origin.jpg under the photo
        // root.
        assertTrue(new File(unnamed.PhotoSaver.getRootPath(), "camera_photo_temp/origin.jpg").exists());
    }

    @Test
    public void volumeKeyTakesPhoto() throws Exception {
        start(true);
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNotNull(waitForEditor());
    }

    @Test
    public void frontPhotoIsScaledTurnedMirroredAndCroppedSquare() throws Exception {
        feedFrame(4000, 3000);
        start(true);
        // Switches to the front camera, then two frame clicks step the ratio from the default 4:3
        // through fullscreen to 1:1.
        click(R.id.img_switch_camera);
        click(R.id.btn_frame);
        click(R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one, preview.getPreviewRatio());
        click(R.id.btn_capture);
        waitForEditor();

        Bitmap picture = ImageSaver.getInstance().getBitmap();
        // 4000x3000 decodes within 1600 as 1600x1200, turns to 1200x1600 and crops to the centre
        assertEquals(1200, picture.getWidth());
        assertEquals(1200, picture.getHeight());
        // turned 270 degrees the red corner is bottom-left; mirrored it is bottom-right
        assertTrue(Color.red(picture.getPixel(1150, 1150)) > 200);
        assertTrue(Color.blue(picture.getPixel(50, 1150)) > 200);
    }

    @Test
    public void backCameraMountedAt270TurnsPhotoThatWay() throws Exception {
        feedFrame(4000, 3000);
        AppHost.setUpDevice(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 270;
        // Replaces camera 0 with a back camera mounted at 270 degrees, after device setup and
        // before open() so the activity reads this value.
        ShadowCamera.addCameraInfo(0, back);
        open();
        click(R.id.btn_capture);
        waitForEditor();

        Bitmap picture = ImageSaver.getInstance().getBitmap();
        assertEquals(1200, picture.getWidth());
        // turned 270 degrees the red top-left corner is bottom-left
        assertTrue(Color.red(picture.getPixel(50, 1550)) > 200);
        // The top-right point stays blue, so the turn went the 270-degree way and the picture was
        // not mirrored.
        assertTrue(Color.blue(picture.getPixel(1150, 50)) > 200);
    }

    @Test
    public void fullscreenPhotoKeepsScreenAspectFromTop() throws Exception {
        start(true);
        // One frame click from the default selects fullscreen.
        click(R.id.btn_frame);
        click(R.id.btn_capture);
        waitForEditor();
        Bitmap picture = ImageSaver.getInstance().getBitmap();
        // 1080x1440 cut to the 1080x1920 screen's aspect: (int) (0.5625 * 1440) = 810 wide
        assertEquals(810, picture.getWidth());
        assertEquals(1440, picture.getHeight());
    }

    @Test
    public void selfTimerCountsPausesResumesAndTakesPhoto() throws Exception {
        start(true);
        click(R.id.btn_delay);
        // One click on the delay button picks the 3-second timer, shown by btn_delay3_white.
        assertEquals(R.drawable.btn_delay3_white, drawableId(((ImageView) camera.findViewById(R.id.btn_delay)).getDrawable()));
        // With the timer set, the shutter starts a countdown instead of capturing.
        camera.findViewById(R.id.btn_capture).performClick();
        advance(500);
        TextView label = camera.findViewById(R.id.progressBarText);
        assertEquals("3", label.getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.circleProgressBar).getVisibility());

        // A second shutter click pauses the countdown: 5000 ms go by and no editor starts.
        camera.findViewById(R.id.btn_capture).performClick();
        advance(5000);
        assertNull(shadowOf(camera).peekNextStartedActivity());

        // A third click resumes it, and 3000 ms later the photo is taken.
        camera.findViewById(R.id.btn_capture).performClick();
        advance(3000);
        assertEquals(ProEditAdjustActivity.class.getName(), waitForEditor().getComponent().getClassName());
    }

    @Test
    public void frameButtonCyclesRatiosIconsAndBars() throws Exception {
        start(true);
        ImageView frame = camera.findViewById(R.id.btn_frame);
        View top = camera.findViewById(R.id.top_view);
        View bottom = camera.findViewById(R.id.bottom_view);

        // the buttons' bar fills the capture bar at the bottom
        FrameLayout.LayoutParams buttons = (FrameLayout.LayoutParams) camera.findViewById(R.id.bottom_action_bar).getLayoutParams();
        // At xxhdpi the 360x640 dp screen is 1080x1920 px, and a 3:4 preview 1080 wide is 1440
        // tall, which leaves 480 px for the bar.
        assertEquals(1920 - 1440, buttons.height);
        assertEquals(camera.findViewById(R.id.bar_capturePhoto).getLayoutParams().height, buttons.height);

        click(R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen, preview.getPreviewRatio());
        assertEquals(R.drawable.btn_frame_full, drawableId(frame.getDrawable()));
        // In fullscreen the bottom bar view collapses to height 0.
        assertEquals(0, bottom.getLayoutParams().height);

        click(R.id.btn_frame);
        assertEquals(R.drawable.btn_frame_one2one, drawableId(frame.getDrawable()));
        assertEquals(R.drawable.btn_back, drawableId(camera.findViewById(R.id.btn_back).getBackground()));
        assertEquals(R.drawable.btn_cam_switch, drawableId(((ImageView) camera.findViewById(R.id.img_switch_camera)).getDrawable()));
        assertEquals(R.drawable.btn_delay, drawableId(((ImageView) camera.findViewById(R.id.btn_delay)).getDrawable()));
        // In 1:1 a 180 px top bar sits over a 1080 px square, leaving 1920 - 180 - 1080 = 660 px
        // below.
        assertEquals(180, top.getLayoutParams().height);
        assertEquals(1920 - 180 - 1080, bottom.getLayoutParams().height);

        click(R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three, preview.getPreviewRatio());
        // At 4:3 the icons switch to their white variants, the top bar goes to 0 and the bottom
        // bar to 480.
        assertEquals(R.drawable.btn_frame_three2four_white, drawableId(frame.getDrawable()));
        assertEquals(R.drawable.btn_back_white, drawableId(camera.findViewById(R.id.btn_back).getBackground()));
        assertEquals(0, top.getLayoutParams().height);
        assertEquals(1920 - 1440, bottom.getLayoutParams().height);
    }

    @Test
    public void flashStepsThroughModesAndFollowsTheSwitch() throws Exception {
        start(true);
        ImageView flash = camera.findViewById(R.id.img_flash_camera);
        assertEquals(R.drawable.btn_flashoff_white, drawableId(flash.getDrawable()));
        // Each flash click steps off, auto, on; the preview's flash mode follows as "auto" and
        // "on".
        click(R.id.img_flash_camera);
        assertEquals(R.drawable.btn_flashauto_white, drawableId(flash.getDrawable()));
        assertEquals("auto", preview.getCameraFlashlight());
        click(R.id.img_flash_camera);
        assertEquals(R.drawable.btn_flashon_white, drawableId(flash.getDrawable()));
        assertEquals("on", preview.getCameraFlashlight());

        click(R.id.img_switch_camera);
        assertTrue(preview.isFrontFacing());
        // The front camera makes the flash button unclickable and shows it as off.
        assertFalse(flash.isClickable());
        assertEquals(R.drawable.btn_flashoff_white, drawableId(flash.getDrawable()));

        click(R.id.img_switch_camera);
        assertFalse(preview.isFrontFacing());
        assertTrue(flash.isClickable());
        // Switching back restores the "on" icon, so the chosen mode survives the trip to the front
        // camera.
        assertEquals(R.drawable.btn_flashon_white, drawableId(flash.getDrawable()));
    }

    private void tapFilter(int index) {
        // The filter list's first child is the row that holds one cell per filter.
        ViewGroup row = (ViewGroup) ((ViewGroup) camera.findViewById(R.id.filter_list_view)).getChildAt(0);
        row.getChildAt(index).performClick();
        advance(400);
    }

    private void fling(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // A 40 ms gesture with a 10 px vertical drift, so it reads as a horizontal fling covering
        // fromX to toX.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 505, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 510, 0));
    }

    @Test
    public void filterPanelSelectsFiltersAndStrength() throws Exception {
        start(true);
        View panel = camera.findViewById(R.id.ly_filter_container);
        SeekBar strength = camera.findViewById(R.id.filter_seekbar);
        click(R.id.btn_filter);
        assertEquals(View.VISIBLE, panel.getVisibility());

        tapFilter(3);
        assertEquals("Warm", ((TextView) camera.findViewById(R.id.filterText)).getText().toString());
        assertEquals(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.FILTER_WARM, preview.getFilterType());
        assertEquals(View.VISIBLE, strength.getVisibility());
        // Tapping the selected filter again toggles its strength bar off.
        tapFilter(3);
        assertEquals(View.INVISIBLE, strength.getVisibility());
        tapFilter(0);
        assertNull(preview.getFilterType());
        // With no filter (index 0), a second tap still leaves the strength bar hidden.
        tapFilter(0);
        assertEquals(View.INVISIBLE, strength.getVisibility());

        strength.setProgress(40);
        // Progress 40 of the bar sets the preview filter level to 0.4.
        assertEquals(0.4f, preview.getFilterLevel(), 0.001f);
        TextView label = camera.findViewById(R.id.tv_filter_progress);
        assertEquals("40", label.getText().toString());
        // The label's left margin tracks the thumb as 120 + (int) ((width - 111) * 0.4); for a
        // 1011 px bar that is 120 + 360 = 480.
        assertEquals(120 + (int) ((strength.getWidth() - 111) * 0.4f), ((FrameLayout.LayoutParams) label.getLayoutParams()).leftMargin);

        // Starting from no filter, a right-to-left fling moves to Mono, and the opposite fling
        // returns to no filter.
        fling(preview, 900, 300);
        assertEquals(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.FILTER_MONO, preview.getFilterType());
        fling(preview, 300, 900);
        assertNull(preview.getFilterType());

        long time = SystemClock.uptimeMillis();
        // A short tap on the preview closes the open filter panel within 1000 ms.
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 500, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 500, 500, 0));
        advance(1000);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        click(R.id.btn_filter);
        // The first back press only closes the panel; the second finishes the activity.
        camera.onBackPressed();
        advance(400);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraThatCannotOpenShowsError() {
        // With no cameras on the device, opening fails and shows the camera_error dialog.
        start(false);
        assertEquals(camera.getString(R.string.camera_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void recordTipShowsOnFirstStartOnly() {
        start(true);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_tip_record).getVisibility());
        // A second activity built in the same test hides the tip, so the first start leaves behind
        // state that later starts read.
        ActivityCameraNew second = Robolectric.buildActivity(ActivityCameraNew.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.layout_tip_record).getVisibility());
    }
}
