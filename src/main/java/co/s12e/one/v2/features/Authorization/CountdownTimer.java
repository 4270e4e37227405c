/*
 * One Runnable re-posts itself on a main-looper Handler once a second, with remaining as the
 * shared count and running as the flag that start and cancel flip. setListener should come before
 * start, since start delivers onStart and the first onTick at once.
 */
package co.s12e.one.v2.features.Authorization;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds down on the main thread: onStart, then onTick(n) for n = seconds .. 1, one
 * a second, then onFinish. cancel() stops it without onFinish.
 */
public class CountdownTimer {
    public interface CountdownListener {
        void onTick(long second);

        void onStart();

        void onFinish();
    }

    private final long seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private long remaining;
    private boolean running;

    /**
     * With seconds = 3 this ticks 3, 2, 1 a second apart, then calls onFinish a second after tick
     * 1; seconds = 0 finishes at once.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (remaining <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(remaining);
            }
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(long seconds) {
        this.seconds = seconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops any countdown still posted so two loops never tick together.
        cancel();
        running = true;
        remaining = seconds;
        if (listener != null) {
            listener.onStart();
        }
        // The first tick runs now on the calling thread, with no one-second delay.
        tick.run();
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
