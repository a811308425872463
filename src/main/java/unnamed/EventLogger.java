/*
 * Sends analytics events to Flurry, either by name alone or with one key and value pair wrapped in
 * a new map.
 */
package unnamed;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
    }

    public static void logSource(String source) {
        // logSource("gallery") records the event ImageSource with Source set to gallery.
        logEvent("ImageSource", "Source", source);
    }
}
