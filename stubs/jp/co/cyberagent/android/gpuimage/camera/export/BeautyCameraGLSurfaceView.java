// Stand-in for the GPUImage beauty camera preview, a GL renderer and camera device that can't be
// had here: see CameraGLSurfaceView.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
