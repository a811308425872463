// Stand-in for the GPUImage beauty camera library's capture activity, which drives a camera
// device, a GL preview and a video encoder that can't be had here. It opens and switches the
// camera through its CameraGLSurfaceView stand-in. A recording can't be encoded: b(path) creates
// the file and o() reports it written (message 1 with Boolean false to the handler r), or calls
// c() when the file is gone.
package jp.co.cyberagent.android.gpuimage.export;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

public abstract class CameraCaptureActivity extends Activity {

    public enum EnumRecordResult {
        RESULT_SUCCESS, RESULT_FAIL_NOT_PREPARE, RESULT_FAIL_PERMISSION_DENY
    }

    /** The preview. */
    protected CameraGLSurfaceView p;
    /** Preview messages; 2 asks the screen for the container size. */
    protected Handler q = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && p != null) {
                p.requestContainerSize();
            }
        }
    };
    /** The screen's event handler; gets message 1 with the Boolean result when a recording ends. */
    protected Handler r;
    /** Preview container width and height. */
    protected int n;
    protected int o;
    /** True while no recording is pending. */
    protected boolean s = true;
    /** True while the fill light is in use. */
    protected boolean y;

    private String recordPath;

    protected void a(CameraGLSurfaceView preview, Activity activity, boolean beauty) {
        p = preview;
    }

    protected void a(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState state) {
        n = width;
        o = height;
        p.setCaptureState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        p.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        p.onPause();
    }

    /** Switches between the front and back camera. */
    protected void n() {
        p.switchCamera();
    }

    protected EnumRecordResult b(String path) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
        }
        if (p.getCamera() == null) {
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // No video is encoded here: the file is left empty, where the library writes the
            // recording into it.
            file.createNewFile();
        } catch (IOException e) {
            // reported as a failed recording when it stops
        }
        recordPath = path;
        s = false;
        return EnumRecordResult.RESULT_SUCCESS;
    }

    /** Stops the recording. */
    protected void o() {
        if (recordPath == null) {
            return;
        }
        final File file = new File(recordPath);
        recordPath = null;
        q.post(new Runnable() {
            @Override
            public void run() {
                if (file.exists()) {
                    r.sendMessage(r.obtainMessage(1, Boolean.FALSE));
                } else {
                    c();
                }
            }
        });
    }

    /** Called when a recording failed. */
    protected void c() {
    }
}
