package zte.com.cn.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera.CameraInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import zte.com.cn.camera.morphopanorama.PanoramaCamera;

/**
 * Starts the program on the host: a back camera that reports its view angles, a mounted volume
 * with room under target/, then the launcher activity (or the one -Dactivity=<class> names); its
 * window goes to target/screen.png. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.MountedApp.class, shadows = PanoramaCamera.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        String name = System.getProperty("activity", Camera.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("zte.com.cn.camera", name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        View root = activity.getWindow().getDecorView();
        Host.createSurfaces(root);
        Host.idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; its screen is in target/screen.png");
    }
}
