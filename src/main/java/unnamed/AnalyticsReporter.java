/*
 * Sends analytics events, some directly through the Flurry agent as an event name plus a parameter
 * map, others through EventLogger.
 */
package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {

    public static void logPreviewRatio(String cameraRatio, String pictureRatio) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CameraRatio", cameraRatio);
        params.put("PictureRatio", pictureRatio);
        // Both ratios are sent as parameters of a single event.
        FlurryAgent.logEvent("Camera_PreviewRatio", params);
    }

    public static void logImageSource(String source) {
        EventLogger.logSource(source);
    }

    public static void logCameraError(String text) {
        EventLogger.logEvent("Camera_Error", "Error", text);
    }

    public static void report(Map<String, String> params) {
        // The caller's map is sent unchanged under a fixed event name.
        FlurryAgent.logEvent("Filter_Saved", params);
    }
}
