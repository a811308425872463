/*
 * Shows a message dialog about a camera failure; its OK button has no listener, so pressing it
 * only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.Sticker.camerasa.R;

public class ErrorHandler {

    public static void showCameraError(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
