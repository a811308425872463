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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.Sticker.camerasa.AppHost;
import com.Sticker.camerasa.R;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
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
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import unnamed.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraMediaTest {

    /** The device's photo library: images with the time they were added. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return database.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(database.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityCameraNew camera;
    private CameraGLSurfaceView preview;

    private void start() {
        camera = Robolectric.buildActivity(ActivityCameraNew.class).setup().get();
        preview = camera.findViewById(R.id.cameraPreview_surfaceView);
        advance(1500);
    }

    private void addPhoto(MediaProvider provider, long id, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("date_added", dateAdded);
        provider.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void galleryPickOpensEditorWithThePhoto() {
        AppHost.setUpDevice(true);
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        addPhoto(provider, 1, 100);
        addPhoto(provider, 2, 300);
        addPhoto(provider, 3, 200);
        start();
        camera.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        SinglePhotoSelectorActivity selector = Robolectric.buildActivity(SinglePhotoSelectorActivity.class, request.intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        Uri newest = photoUri(2);
        assertEquals(newest, grid.getAdapter().getItem(0));
        assertEquals(photoUri(3), grid.getAdapter().getItem(1));
        assertEquals(photoUri(1), grid.getAdapter().getItem(2));
        grid.performItemClick(grid, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(newest, shadowOf(selector).getResultIntent().getData());

        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(ProEditAdjustActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(newest.toString(), editor.getStringExtra(ProEditAdjustActivity.selectedImageUriKey));
        assertFalse(editor.getBooleanExtra(ProEditAdjustActivity.fromCameraKey, true));

        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(camera.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());
    }

    private static Uri photoUri(long id) {
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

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
        assertTrue(new File(path).getName().matches("Palette-\\d{8}-\\d{6}\\.mp4"));
        assertTrue(new File(path).exists());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.btn_gallery).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.round_progressbar).getVisibility());

        Thread.sleep(600);
        camera.findViewById(R.id.btn_capture).performClick();
        assertTrue(shadowOf(camera).getDialogById(1) instanceof LoadingDialog);
        assertTrue(shadowOf(camera).getDialogById(1).isShowing());
        advance(100);
        assertNull(shadowOf(camera).getDialogById(1));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        Intent player = shadowOf(camera).getNextStartedActivity();
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        assertEquals(path, player.getStringExtra("movie_name"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_gallery).getVisibility());

        ActivityMediaPlayerTest playerScreen = Robolectric.buildActivity(ActivityMediaPlayerTest.class, player).setup().get();
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) playerScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertEquals(1080 * 1440 / 1080, video.getLayoutParams().height);
    }

    @Test
    public void longPressOrVolumeKeyStopsRecording() throws Exception {
        AppHost.setUpDevice(true);
        start();
        startRecording();
        Thread.sleep(600);
        camera.findViewById(R.id.btn_capture).performLongClick();
        advance(100);
        assertEquals(ActivityMediaPlayerTest.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        startRecording();
        Thread.sleep(600);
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
        java.lang.reflect.Field ticks = ActivityCameraNew.class.getDeclaredField("recordSeconds");
        ticks.setAccessible(true);
        ticks.setInt(camera, 600);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        camera.findViewById(R.id.btn_capture).performClick();
        assertEquals(camera.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        advance(100);
        assertFalse(new File(path).exists());
        assertNull(shadowOf(camera).getNextStartedActivity());

        preview.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        path = startRecording();
        new File(path).delete();
        Thread.sleep(600);
        camera.findViewById(R.id.btn_capture).performClick();
        advance(100);
        assertEquals("record failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void recordingWithoutMicrophoneOrPermissions() throws Exception {
        AppHost.setUpDevice(true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !(Boolean) field(camera, "recordAllowed");
            }
        });
        camera.findViewById(R.id.btn_capture).performLongClick();
        assertEquals(camera.getString(R.string.record_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        camera.findViewById(R.id.btn_capture).performLongClick();
        assertEquals(245, shadowOf(camera).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionAnswersResumePreviewOrStartRecording() {
        AppHost.setUpDevice(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertEquals(0, preview.getPreviewWidth());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(245, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1440, preview.getPreviewWidth());

        camera.onRequestPermissionsResult(246, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD, preview.getCaptureState());
    }
}
