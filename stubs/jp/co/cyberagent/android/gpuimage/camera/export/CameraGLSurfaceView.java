// Stand-in for the GPUImage camera preview, a GL renderer and camera device that can't be had
// here. It renders nothing: it opens android.hardware.Camera as the host provides it, keeps the
// settings the screen makes as plain state, and hands the screen a JPEG when a photo is taken:
// the image file named by the system property camera.standin.frame, else a plain grey frame of
// the picture size.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * Unlike the library's GL preview, this is a plain View that draws only its dark grey background;
 * the opened camera is never given a surface or started, so no preview frames exist.
 */
public class CameraGLSurfaceView extends View {

    /** Capture callback: the JPEG of a photo. */
    public interface b {
        void a(byte[] data);
    }

    /** Operate callback: camera state changes and errors. */
    public interface c {
        void f();

        void g();

        void i();

        void j();

        void a(String logText, Exception ex);

        void a(int errorID);

        void b(boolean myself);
    }

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_none, Ratio_one2one, Ratio_four2three, Ratio_fullscreen
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b captureCallBack;
    private c operateCallBack;
    private Camera camera;
    private boolean openFailed;
    private boolean frontFacing;
    private boolean takingPhoto;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_four2three;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    private float filterLevel;
    private String flashlight = "off";
    private int desiredWidth;
    private int desiredHeight;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setCameraCaptureCallBack(b callBack) {
        captureCallBack = callBack;
    }

    public void setCameraOperateCallBack(c callBack) {
        operateCallBack = callBack;
    }

    /** Opens the camera of the current facing once the CAMERA permission is granted. */
    public Camera getCamera() {
        if (camera == null && !openFailed
                && getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                camera = Camera.open(findCameraId());
                notifyFlashModes();
            } catch (RuntimeException e) {
                openFailed = true;
                if (operateCallBack != null) {
                    operateCallBack.a("open camera failed", e);
                }
            }
        }
        return camera;
    }

    private int findCameraId() {
        int facing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new RuntimeException("no camera facing " + facing);
    }

    private void notifyFlashModes() {
        if (operateCallBack != null) {
            operateCallBack.f();
        }
    }

    public void onResume() {
        openFailed = false;
        getCamera();
    }

    public void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        onPause();
        frontFacing = !frontFacing;
        getCamera();
        if (operateCallBack != null) {
            operateCallBack.g();
        }
    }

    public void requestContainerSize() {
        if (operateCallBack != null) {
            operateCallBack.j();
        }
    }

    public void resumeAll() {
        takingPhoto = false;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Unlike the library, which captures the picture from the camera, the camera here is only
     * checked for null and the JPEG comes from pictureBytes; the callback is posted to the main
     * looper, so it always runs after takePhoto returns.
     */
    public void takePhoto() {
        if (camera == null) {
            return;
        }
        takingPhoto = true;
        final byte[] jpeg = pictureBytes();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captureCallBack != null) {
                    captureCallBack.a(jpeg);
                }
            }
        });
    }

    private byte[] pictureBytes() {
        String framePath = System.getProperty("camera.standin.frame");
        Bitmap frame = null;
        if (framePath != null) {
            try {
                byte[] data = Files.readAllBytes(new File(framePath).toPath());
                frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                frame = null;
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public ArrayList<String> getFlashLightList() {
        if (frontFacing) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList("off", "auto", "on"));
    }

    public void setCameraFlashlight(String mode) {
        flashlight = mode;
    }

    public String getCameraFlashlight() {
        return flashlight;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * The switching flag is dropped here; nothing reads it.
     */
    public void setIsSwitchCamera(boolean switching) {
    }

    /**
     * The orientation is ignored here, so it never reaches the camera.
     */
    public void setCamDisplayOrientation(int degrees) {
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public void setIsTakingPhoto(boolean taking) {
        takingPhoto = taking;
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        captureState = state;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
    }

    /**
     * The ratio is ignored here; no video size is kept.
     */
    public void updateVideoSize(EnumPreviewRatio ratio) {
    }

    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        filterType = type;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    /**
     * These setters, down to setVideoBgColor, have empty bodies, so the soften level, shutter
     * sound, autofocus and background colour have no effect here, unlike the library, which hands
     * them to its renderer and camera.
     */
    public void setSoftenLevel(int level) {
    }

    public void setSoundOn(boolean soundOn) {
    }

    public void setUseAutoFocus(boolean autoFocus) {
    }

    public void setVideoBgColor(float red, float green, float blue) {
    }

    public void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public int getPreviewWidth() {
        return camera == null ? 0 : desiredWidth;
    }

    public int getPreviewHeight() {
        return camera == null ? 0 : desiredHeight;
    }

    /**
     * The container size is ignored here; getPreviewWidth and getPreviewHeight give the desired
     * size whenever a camera is open.
     */
    public void setSurfaceContainerSize(int width, int height) {
    }
}
