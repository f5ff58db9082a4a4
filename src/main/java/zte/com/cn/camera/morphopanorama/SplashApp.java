/*
 * Shows the splash layout, then reports RESULT_OK and closes after two seconds, or at once if the
 * activity stops earlier. A daemon timer thread waits out the delay and posts splash_finish() to
 * the main thread through a handler.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import zte.com.cn.camera.R;

public class SplashApp extends Activity {

    private Timer mTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // The daemon timer thread does not keep the process alive.
        mTimer = new Timer(true);

        final Handler handler = new Handler();
        mTimer.schedule(new TimerTask() {
            public void run() {
                // The handler was created on the main thread in onCreate(), so splash_finish()
                // runs there and not on the timer thread.
                handler.post(new Runnable() {
                    public void run() {
                        splash_finish();
                    }
                });
            }
        }, 2000, 1);
    }

    @Override
    public void onStop() {
        super.onStop();
        splash_finish();
    }

    public void splash_finish() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Returns true, consuming the key, for every key except Back, and false for Back;
        // super.onKeyDown() is never called.
        return (KeyCode != KeyEvent.KEYCODE_BACK);
    }
}
