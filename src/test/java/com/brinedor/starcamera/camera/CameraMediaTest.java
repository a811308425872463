/*
 * Robolectric tests that drive ActivityCameraNew through its media paths: picking a library photo
 * into the editor, recording video with a long press, and stopping that recording by click, long
 * press, volume key or tick limit. They also cover deleting recordings that are too short or
 * failed, and the answers to audio and camera permission requests. Each test calls
 * AppHost.setUpDevice before start(), which builds the activity and stores it and its preview in
 * the fields the helpers share. Private activity state is read by name through AppHost.field, and
 * AppHost.waitFor polls a condition for work that finishes later.
 */
package com.brinedor.starcamera.camera;

import static com.Sticker.camerasa.AppHost.advance;
import static com.Sticker.camerasa.AppHost.field;
import static com.Sticker.camerasa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.Sticker.camerasa.AppHost;
import com.Sticker.camerasa.R;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import unnamed.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraMediaTest {

    /**
     * Both fields are null until start() runs, so every helper that touches camera or preview
     * needs start() to be called first.
     */
    private ActivityCameraNew camera;
    private CameraGLSurfaceView preview;

    private void start() {
        camera = Robolectric.buildActivity(ActivityCameraNew.class).setup().get();
        preview = camera.findViewById(R.id.cameraPreview_surfaceView);
        // Gives the freshly set-up activity 1500 ms through advance before a test clicks anything.
        advance(1500);
    }

    /** Puts a photo into the device's own photo library: a row with its name and date, and its file. */
    private static Uri addPhoto(String name, long dateAdded, int color, int width, int height) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The row is first inserted with only its display name, and DATE_ADDED is set by a
        // separate update just after.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        // The provider assigns the file path in the DATA column, and the photo's bytes are written
        // to exactly that path, so opening the row's URI later reads this file.
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        // The assigned folder may not exist yet, and FileOutputStream cannot create it.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // A width of 0 writes plain text instead of a JPEG, so the row exists but cannot be
        // decoded; height and color are then ignored, as with "broken.jpg".
        if (width > 0) {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            out.write("not an image".getBytes());
        }
        out.close();
        return uri;
    }

    /**
     * Integer division picks the middle pixel: a 400x300 bitmap is read at (200, 150).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Which of red, green and blue is strongest in the colour. */
    private static int strongest(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // The comparisons are strict, so ties fall through: equal red and green skips red and
        // returns green only if green beats blue. For rgb(30, 190, 50), red loses, 190 > 50 and
        // the result is 1.
        return red > green && red > blue ? 0 : green > blue ? 1 : 2;
    }

    /** Picks the photo at position in the picker that the camera's Gallery button opens, and opens the editor with it. */
    private ProEditAdjustActivity pickInEditor(GridView grid, SinglePhotoSelectorActivity selector, ShadowActivity.IntentForResult request,
                                               int position) throws Exception {
        // The adapter position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Hands the picker's result back to the camera as the answer to the original Gallery
        // request, which is what makes the camera start the editor.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ProEditAdjustActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(shadowOf(selector).getResultIntent().getData().toString(), intent.getStringExtra(ProEditAdjustActivity.selectedImageUriKey));
        // The default is true, so this check passes only if the camera put false into the intent
        // itself.
        assertFalse(intent.getBooleanExtra(ProEditAdjustActivity.fromCameraKey, true));
        final ProEditAdjustActivity editor = Robolectric.buildActivity(ProEditAdjustActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Stops waiting on either outcome: the editor gives up and finishes, or its GL
                // view exists and its progress dialog has been cleared.
                return editor.isFinishing() || (field(editor, "glView") != null && field(editor, "progressDialog") == null);
            }
        });
        return editor;
    }

    @Test
    public void galleryPickOpensEditorWithThePhoto() throws Exception {
        AppHost.setUpDevice(true);
        // Added dates 100, 300, 200 and 50 differ from the insertion order, so the picker's
        // newest-first sort is really tested: green, blue, red, then broken.
        Uri red = addPhoto("red.jpg", 100, Color.rgb(210, 40, 30), 400, 300);
        Uri green = addPhoto("green.jpg", 300, Color.rgb(30, 190, 50), 200, 500);
        // Blue is far larger than the grid cell, so its thumbnail must be scaled down before it is
        // shown.
        Uri blue = addPhoto("blue.jpg", 200, Color.rgb(40, 60, 200), 1600, 1200);
        Uri broken = addPhoto("broken.jpg", 50, 0, 0, 0);
        start();
        camera.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        SinglePhotoSelectorActivity selector = Robolectric.buildActivity(SinglePhotoSelectorActivity.class, request.intent).setup().get();
        // The picker's grid is the first child of the content view.
        GridView grid = (GridView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        advance(100);
        Uri[] newestFirst = {green, blue, red, broken};
        // Only three colours: position 3 is the undecodable row, whose thumbnail must be a null
        // bitmap.
        int[] colors = {Color.rgb(30, 190, 50), Color.rgb(40, 60, 200), Color.rgb(210, 40, 30)};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], grid.getAdapter().getItem(i));
            ImageView cell = (ImageView) grid.getChildAt(i);
            Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            if (i < colors.length) {
                // Only the dominant channel is compared, because JPEG compression and scaling
                // shift exact pixel values.
                assertEquals(strongest(colors[i]), strongest(centre(thumbnail)));
            } else {
                assertNull(thumbnail);
            }
        }

        // Position 0 is the newest photo, green, so the editor must show a green-dominant picture.
        ProEditAdjustActivity editor = pickInEditor(grid, selector, request, 0);
        assertFalse(editor.isFinishing());
        AdjustGLSurfaceView shown = field(editor, "glView");
        // shown with the camera's filter
        assertEquals(strongest(colors[0]), strongest(centre(((BitmapDrawable) shown.getDrawable()).getBitmap())));

        // Position 3 is the text file, so the editor must finish at once and show the crop error
        // toast.
        editor = pickInEditor(grid, selector, request, 3);
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());

        // An OK result with no intent must not start the editor but show the not-found toast.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(camera.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The path is read right after the long press, so the activity must set recordFilePath as
     * recording starts.
     */
    private String startRecording() throws Exception {
        camera.findViewById(R.id.btn_capture).performLongClick();
        return field(camera, "recordFilePath");
    }

    @Test
    public void longPressRecordsAndPlaysTheVideo() throws Exception {
        AppHost.setUpDevice(true);
        start();
        String path = startRecording();
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, preview.getCaptureState());
        // The file name is "Palette-", eight digits, a dash, six digits and ".mp4".
        assertTrue(new File(path).getName().matches("Palette-\\d{8}-\\d{6}\\.mp4"));
        assertTrue(new File(path).exists());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.btn_gallery).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.round_progressbar).getVisibility());

        // Real time must pass here: stopping straight after starting, as in
        // tooShortOrFailedRecordingIsDeleted, gives the too-short toast instead of a saved video.
        Thread.sleep(600);
        camera.findViewById(R.id.btn_capture).performClick();
        // The processing dialog is looked up by dialog id 1.
        Dialog processing = shadowOf(camera).getDialogById(1);
        assertTrue(processing instanceof LoadingDialog);
        assertTrue(processing.isShowing());
        advance(100);
        assertFalse(processing.isShowing());
        // The finished video is handed to the media scanner by its path before the player opens.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        assertEquals(path, player.getStringExtra("movie_name"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_gallery).getVisibility());

        ActivityMediaPlayerTest playerScreen = Robolectric.buildActivity(ActivityMediaPlayerTest.class, player).setup().get();
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) playerScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The expression 1080 * 1440 / 1080 evaluates to 1440 pixels for the player's VideoView
        // height.
        assertEquals(1080 * 1440 / 1080, video.getLayoutParams().height);
    }

    @Test
    public void longPressOrVolumeKeyStopsRecording() throws Exception {
        AppHost.setUpDevice(true);
        start();
        startRecording();
        Thread.sleep(600);
        // A second long press while recording stops it just like a click.
        camera.findViewById(R.id.btn_capture).performLongClick();
        advance(100);
        assertEquals(ActivityMediaPlayerTest.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        startRecording();
        Thread.sleep(600);
        // A volume key stops the recording too; this test uses volume up.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        advance(100);
        assertEquals(ActivityMediaPlayerTest.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingStopsAtTheTimeLimit() throws Exception {
        AppHost.setUpDevice(true);
        start();
        startRecording();
        Thread.sleep(600);
        // Setting the private recordTicks counter to 600 through reflection reaches the time limit
        // without waiting it out.
        java.lang.reflect.Field ticks = ActivityCameraNew.class.getDeclaredField("recordTicks");
        ticks.setAccessible(true);
        ticks.setInt(camera, 600);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so the assertion after the
                // loop can still take it.
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ActivityMediaPlayerTest.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooShortOrFailedRecordingIsDeleted() throws Exception {
        AppHost.setUpDevice(true);
        start();
        String path = startRecording();
        // A click with no wait stops the recording too early: the too-short toast shows, the file
        // is deleted and no player starts.
        camera.findViewById(R.id.btn_capture).performClick();
        assertEquals(camera.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        advance(100);
        assertFalse(new File(path).exists());
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(R.drawable.btn_cam, AppHost.drawableId(camera.findViewById(R.id.btn_capture).getBackground()));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_gallery).getVisibility());
        // The camera is back in photo mode, so a plain click now takes a photo and opens the
        // editor.
        camera.findViewById(R.id.btn_capture).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(camera).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ProEditAdjustActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        path = startRecording();
        // The file is deleted before stopping, so after the processing dialog closes the save
        // fails with "record failed." and no player starts.
        new File(path).delete();
        Thread.sleep(600);
        camera.findViewById(R.id.btn_capture).performClick();
        Dialog processing = shadowOf(camera).getDialogById(1);
        advance(100);
        assertEquals("record failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(processing.isShowing());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void recordingWithoutMicrophoneOrPermissions() throws Exception {
        AppHost.setUpDevice(true);
        // Every audio read returns ERROR_INVALID_OPERATION.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        start();
        // The activity checks the microphone on its own after start; the test waits until that
        // check has cleared recordAllowed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !(Boolean) field(camera, "recordAllowed");
            }
        });
        camera.findViewById(R.id.btn_capture).performLongClick();
        // A long press with no usable microphone shows the record_unavailable dialog instead of
        // recording.
        assertEquals(camera.getString(R.string.record_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With RECORD_AUDIO denied, a long press asks for permission with request code 245.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        camera.findViewById(R.id.btn_capture).performLongClick();
        assertEquals(245, shadowOf(camera).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionAnswersResumePreviewOrStartRecording() {
        AppHost.setUpDevice(true);
        // With CAMERA denied at start, the preview never opens, so its width stays 0.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertEquals(0, preview.getPreviewWidth());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answering request 245 with CAMERA granted opens the preview at 1440 pixels wide.
        camera.onRequestPermissionsResult(245, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1440, preview.getPreviewWidth());

        // Answering request 246 with RECORD_AUDIO granted starts recording straight away.
        camera.onRequestPermissionsResult(246, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, preview.getCaptureState());
    }
}
