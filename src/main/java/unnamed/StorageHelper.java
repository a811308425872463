/*
 * Tells the user that recording isn't available, in a message dialog whose OK button calls the
 * given listener; with a null listener the button only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.Sticker.camerasa.R;

public class StorageHelper {

    public static void showRecordUnavailableDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.record_unavailable)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
