// Stand-in for the GPUImage beauty camera library's filter factory, a GL renderer that can't be
// had here: only the filter types that the camera preview is told to use.
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        FILTER_MONO, FILTER_SEPIA, FILTER_WARM, FILTER_COOL, FILTER_VIVID, FILTER_FADE
    }
}
