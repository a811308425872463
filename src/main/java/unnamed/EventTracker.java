/*
 * Records which adjust tool the user picked or finished, as named events that carry the adjust
 * key.
 */
package unnamed;

public class EventTracker {

    public static void logAdjustSelected(String adjustKey) {
        EventLogger.logEvent("Adjust_Selected", "Adjust", adjustKey);
    }

    public static void logAdjustDone(String adjustKey) {
        EventLogger.logEvent("Adjust_Done", "Adjust", adjustKey);
    }
}
