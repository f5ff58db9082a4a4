/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package zte.com.cn.camera.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
