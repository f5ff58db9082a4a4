/*
 * Handles a broadcast carrying a key event, as for one-key capture. The camera key switches on
 * fast mode. The receiver then probes the preferred camera: if it cannot be opened, a toast is
 * shown unless the camera is already in use; if it opens, the holder is kept and released and the
 * Camera activity is started.
 */
package zte.com.cn.camera.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.Toast;

import zte.com.cn.camera.Camera;
import zte.com.cn.camera.CameraHolder;
import zte.com.cn.camera.R;
import zte.com.cn.camera.controller.ControllerCenter;
import zte.com.cn.camera.entity.FastCameraMode;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.util.CameraLog;

/*
 * class for handle one key capture
 */
public class CameraButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean bOneKeyCapture = false;
        CameraLog.v("CameraButtonIntentReceiver", "OneKeyCapture, onReceive CameraButton.");
        // The extra can be absent, in which case the key code is not checked and fast mode stays
        // unchanged, though the launch attempt still runs.
        Parcelable extra = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (extra != null) {
            // The cast assumes the extra stored under EXTRA_KEY_EVENT is a KeyEvent.
            KeyEvent keyEvent = (KeyEvent)extra;
            CameraLog.v("CameraButtonIntentReceiver", "OneKeyCapture, onReceive keyCode=" + keyEvent.getKeyCode());
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                bOneKeyCapture = true;
            }
        }

        if (bOneKeyCapture) {
            // Fast mode is only switched on here; nothing in this receiver switches it off.
            FastCameraMode.setFastMode(true);
        }
        CameraHolder holder = CameraHolder.instance();
        ComboPreferences pref = new ComboPreferences(context);
        int cameraId = ControllerCenter.getInstance().readPreferredCameraId(pref);
        //if the camera could not be opened, show a message
        if (holder.tryOpen(cameraId) == null) {
            if (!holder.isCameraUsed()) {
                Toast.makeText(context, context.getString(R.string.flash_conflict_with_camera), Toast.LENGTH_SHORT).show();
            }
        } else {
            holder.keep();
            // The probe's hold on the camera is released before the activity starts.
            holder.release();
            Intent cameraIntent = new Intent("android.intent.action.MAIN");
            cameraIntent.setClass(context, Camera.class);
            cameraIntent.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
            // activities above an existing Camera instance in its task.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(cameraIntent);
        }
    }
    
}
