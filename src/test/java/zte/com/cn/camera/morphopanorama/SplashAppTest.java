/*
 * Checks that SplashApp finishes with RESULT_OK about two seconds after it starts. The test sleeps
 * 2.2 seconds of real time, 200 ms beyond the two seconds, then idles the main looper to run what
 * the splash posted before checking the result.
 */
package zte.com.cn.camera.morphopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAppTest {
    @Test
    public void endsWithResultOkAfterTwoSeconds() throws Exception {
        SplashApp splash = Robolectric.setupActivity(SplashApp.class);
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
