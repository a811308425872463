/*
 * Progress dialog with a static helper that creates, configures and shows it in one call.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
        // The dialog is returned after show so the caller can dismiss it. cancelListener runs
        // whenever the dialog is cancelled: by the back button, or by a touch outside when
        // cancelOnTouchOutside is set.
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
