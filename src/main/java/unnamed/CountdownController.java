/*
 * Runs the self-timer on the main looper. start posts the tick runnable, which reposts itself
 * every 100 ms and counts ticks against the total set by setTimeState; at the end it tells the
 * handler and the activity. pause removes the pending tick but keeps the count, so resume carries
 * on from there, while start always begins again at zero.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.brinedor.starcamera.camera.ActivityCameraNew;
import com.brinedor.starcamera.commonview.EnumState;

/**
 * The self-timer. Each tick (a tenth of a second) sends the handler message 1, each second calls
 * onTick, and at the end the handler gets message 0 and the photo is taken.
 */
public class CountdownController {

    public interface Callback {
        void onTick();
    }

    public static final int TICKS_PER_SECOND = 10;

    private final ActivityCameraNew activity;
    private final Handler handler;
    private final Callback callback;
    /**
     * A main-looper handler, so every tick, callback and photo request runs on the UI thread.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private int totalTicks;
    private int ticks;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For TIME_3, totalTicks is 30: the runs with ticks 0 to 29 repost, onTick fires at 0,
            // 10 and 20, and the run that sees 30 takes the photo about three seconds after start.
            if (ticks >= totalTicks) {
                // Cleared before the handler and the activity are told, so isRunning is already
                // false during takePhoto.
                running = false;
                handler.sendEmptyMessage(0);
                activity.takePhoto();
                return;
            }
            if (ticks % TICKS_PER_SECOND == 0) {
                callback.onTick();
            }
            ticks++;
            handler.sendEmptyMessage(1);
            timer.postDelayed(this, 1000 / TICKS_PER_SECOND);
        }
    };

    public CountdownController(ActivityCameraNew activity, EnumState.TimeState timeState, Handler handler, Callback callback) {
        this.activity = activity;
        this.handler = handler;
        this.callback = callback;
        setTimeState(timeState);
    }

    public void setTimeState(EnumState.TimeState timeState) {
        int seconds = 0;
        switch (timeState) {
            case TIME_1:
                seconds = 1;
                break;
            case TIME_2:
                seconds = 2;
                break;
            case TIME_3:
                seconds = 3;
                break;
            case TIME_5:
                seconds = 5;
                break;
            // Any other state leaves 0 seconds, so the first tick after start takes the photo at
            // once.
            default:
                break;
        }
        // Takes effect on the next tick even in the middle of a countdown, since the runnable
        // reads totalTicks on every run.
        totalTicks = seconds * TICKS_PER_SECOND;
    }

    /**
     * Does not remove a tick that is already pending; call pause first if a countdown may be
     * running.
     */
    public void start() {
        ticks = 0;
        running = true;
        timer.post(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        running = false;
        timer.removeCallbacks(tick);
    }

    public void resume() {
        running = true;
        // Waits one tick period before counting again instead of running a tick at once.
        timer.postDelayed(tick, 1000 / TICKS_PER_SECOND);
    }
}
