/*
 * Lazily creates and caches one AdapterTarget. The first getInstance call compares
 * Util.getPhoneTypeInfo against three exact strings and falls back to AdapterP945T30 for anything
 * else. The factory never returns null, so later calls return the cached profile without reading
 * the phone type again.
 */
package zte.com.cn.camera.adapter;

import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

public class AdapterSingleton {

    public static final String TAG ="AdapterSingleton";

    private AdapterSingleton() {
        // prevent instantiation outside of class
    }

    private static AdapterTarget mInstance = null;

    public static AdapterTarget getInstance() {
        if (null == mInstance) {
            mInstance = getInstancesByFactoyProductType();
        }

        return mInstance;
    }
    
    private static  AdapterTarget getInstancesByFactoyProductType(){
        AdapterTarget adapterTarget = null;
        // phoneInfo must be non-null, since equals is called on it directly.
        String phoneInfo  = Util.getPhoneTypeInfo();
        CameraLog.i(TAG,"phoneInfo="+phoneInfo);
        
        if(phoneInfo.equals("ZTE U5")){
            adapterTarget = new AdapterP945T30();
        } else if (phoneInfo.equals("ZTE U9815")) {
            adapterTarget = new AdapterP945T20();
        } else if (phoneInfo.equals("ZTE U988S")) {
            adapterTarget = new AdapterP040T30();
        } else {
            adapterTarget = new AdapterP945T30();
        }
        
        return adapterTarget;
    }
}
