/*
 * Checks and requests runtime permissions through the platform calls available from Android 6.0.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * An empty array gives true; the first missing permission ends the check.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // The answer arrives later in the activity's onRequestPermissionsResult with this request
        // code.
        activity.requestPermissions(permissions, requestCode);
    }
}
