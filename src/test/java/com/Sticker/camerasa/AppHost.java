/*
 * Robolectric helpers shared by the tests. setUpDevice runs first in each test: it pauses the
 * choreographer, grants the permissions and registers the cameras. advance and waitFor then drive
 * the main looper in frames of at most 16 ms, and waitFor also sleeps in real time so background
 * threads can finish. The other helpers read private fields by reflection, capture a view as a
 * bitmap or PNG, list the visible view tree as text, and stop photo saving by putting a plain file
 * where the photo folder goes.
 */
package com.Sticker.camerasa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The device the app runs on in the tests: a phone with a back and a front camera whose user
 * has granted the permissions the app asks for.
 */
public class AppHost {

    public static void setUpDevice(boolean withCameras) {
        // frames follow the clock, so animations take their real time
        ShadowChoreographer.setPaused(true);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (withCameras) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            // The back camera is registered as id 0 and the front camera as id 1.
            ShadowCamera.addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            ShadowCamera.addCameraInfo(1, front);
        }
    }

    /** Lets time pass, on the main looper and for background work, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s of wall-clock time. Each round moves the fake clock 10 ms and sleeps
        // 10 ms, so work on other threads gets real time to post its results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            advance(10);
            Thread.sleep(10);
        }
        // A final idle runs anything that was posted to the main looper as the condition became
        // true.
        ShadowLooper.idleMainLooper();
    }

    /** Moves the clock on frame by frame, running what falls due on the main looper. */
    public static void advance(long millis) {
        // Steps of at most 16 ms let frame callbacks run in order; 40 ms becomes steps of 16, 16
        // and 8.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(16, millis - passed)));
        }
    }

    /** A file where the photo folder should be, so that no photo can be saved. */
    public static void blockPhotoFolder() throws Exception {
        File root = new File(unnamed.PhotoSaver.getRootPath());
        // Creates the parent so that createNewFile has a folder to go in, after any existing
        // folder and its contents are deleted.
        root.getParentFile().mkdirs();
        deleteAll(root);
        root.createNewFile();
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        file.delete();
    }

    /** Waits for a toast and returns its text. */
    public static String waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A private field of the screen, read as a user would see its effect. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up from the runtime class so that fields declared in superclasses are found. The
        // NoSuchFieldException is rethrown once the class with no superclass has been searched.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    public static int drawableId(android.graphics.drawable.Drawable drawable) {
        // The resource id that the shadow recorded when the drawable was created.
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The quality value is ignored for PNG, so the capture is lossless.
        draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The visible views, one a line, indented by depth, with their ids and texts. */
    public static String describe(View view, String indent) {
        // Hidden and gone views are left out, together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                line.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return line.toString();
    }
}
