package zte.com.cn.camera.morphopanorama;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer that calls its listener on the main thread. start arms it again after a
 * timeout or cancel, so a listener that wants ticks re-arms it from onTimeout.
 */
public class PanoramaTimer {
    public interface PanoramaTimerListener {
        void onTimeout();
    }

    /** Number of timers that are armed, over all instances. */
    private static int sStartedCount = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PanoramaTimerListener mListener;
    private boolean mStarted = false;
    private boolean mReleased = false;

    private final Runnable mTimeout = new Runnable() {
        public void run() {
            PanoramaTimerListener listener;
            synchronized (PanoramaTimer.class) {
                if (!mStarted) {
                    return;
                }
                setStarted(false);
                listener = mListener;
            }
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    /**
     * isDaemon is the java.util.Timer flag both callers pass (true). The timer runs on the main
     * Looper and has no thread of its own, so the flag changes nothing.
     */
    public PanoramaTimer(boolean isDaemon) {
    }

    public void setTimerListener(PanoramaTimerListener listener) {
        mListener = listener;
    }

    /** Fires onTimeout once after ms milliseconds; a pending timeout is replaced. */
    public void start(long ms) {
        synchronized (PanoramaTimer.class) {
            if (mReleased) {
                return;
            }
            mHandler.removeCallbacks(mTimeout);
            setStarted(true);
            mHandler.postDelayed(mTimeout, Math.max(ms, 0));
        }
    }

    public void cancel() {
        synchronized (PanoramaTimer.class) {
            mHandler.removeCallbacks(mTimeout);
            setStarted(false);
        }
    }

    /** Cancels and drops the listener; the timer cannot be started again. */
    public void release() {
        synchronized (PanoramaTimer.class) {
            cancel();
            mListener = null;
            mReleased = true;
        }
    }

    /** True while any timer is armed. */
    public static boolean isStarted() {
        synchronized (PanoramaTimer.class) {
            return sStartedCount > 0;
        }
    }

    private void setStarted(boolean started) {
        if (started != mStarted) {
            mStarted = started;
            sStartedCount += started ? 1 : -1;
        }
    }
}
