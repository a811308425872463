/*
 * Builds a dialog without a title from a layout. The Builder collects the layout id, an optional
 * view callback and click listeners keyed by view id. build inflates the layout, lets the callback
 * adjust it, then wires each listed view to call its listener with the dialog and the view id.
 * Each build makes a new Dialog, so one Builder can be built more than once.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog from a layout whose views call DialogInterface listeners with their view id as which.
 */
public class DialogBuilder {

    public interface ViewCallback {
        void onCustomizeView(View view);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private ViewCallback viewCallback;
        private boolean cancelable = true;
        /**
         * Holds one listener per view id; setting the same id again replaces the earlier listener.
         */
        private final SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<DialogInterface.OnClickListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setViewCallback(ViewCallback viewCallback) {
            this.viewCallback = viewCallback;
            return this;
        }

        public Builder setClickListener(int viewId, DialogInterface.OnClickListener listener) {
            listeners.put(viewId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Dialog build() {
            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, because window features can't be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the root's layout_ attributes in the XML have no
            // container to apply to.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            if (viewCallback != null) {
                // Runs before the click listeners are attached, so any click listener it sets on a
                // listed view is replaced.
                viewCallback.onCustomizeView(view);
            }
            for (int i = 0; i < listeners.size(); i++) {
                final int viewId = listeners.keyAt(i);
                final DialogInterface.OnClickListener listener = listeners.valueAt(i);
                // Each listed id must exist in the layout: otherwise findViewById returns null and
                // this call throws.
                view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the view id as which, so one listener can tell the buttons apart;
                        // the dialog is not dismissed here.
                        listener.onClick(dialog, viewId);
                    }
                });
            }
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
