/*
 * Turns messages posted by the camera code into listener calls on the main thread: a Dispatcher
 * built around a Listener handles message 1 and passes on its Boolean result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Events the camera library sends to the screen's handler.
 */
public class CameraEvents {

    /** Message 1: a recording ended; obj is the Boolean result. */
    public static final int MSG_RECORD_FINISHED = 1;

    public interface Listener {
        void a(boolean result);
    }

    public static class Dispatcher extends Handler {
        private final Listener listener;

        /**
         * Bound to the main looper, so the listener is always called on the UI thread, whatever
         * thread posts the message.
         */
        public Dispatcher(Listener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored; msg.obj must hold a Boolean, since a null would
            // fail when unboxed.
            if (msg.what == MSG_RECORD_FINISHED) {
                listener.a((Boolean) msg.obj);
            }
        }
    }
}
