/*
 * Finds the device's storage volumes through StorageManager and picks one for the camera to save
 * to. The volume list is fetched once by reflection on first use and cached. Each lookup scans
 * that list, sorts volumes into internal or SD card by their removable flag, and keeps the last
 * match. getCurrentVolume combines that scan with a system setting, read through a Settings.System
 * key found by reflection, and with the SD card's mount state. The context sits in a static field
 * set by the constructor, so getInstance relies on an earlier constructor call to supply it.
 */
package zte.com.cn.camera.features;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import zte.com.cn.camera.util.CameraLog;

public class StorageStandard {
    static final String TAG = "StorageStandard";

    public static final int SETTING_IN_INTERNEL = 0;
    public static final int SETTING_IN_SDCARD = 1;
    public static final int SETTING_NOT_SUPPORT = -1;
    /**
     * Static, so each new instance replaces the context that getInstance and
     * getSaveLocationInSetting use.
     */
    private static Context mContext;
    private static StorageStandard mStorageStandard;
    /**
     * Set as a side effect of isSaveLocationSettingSupport and read right after by
     * getSaveLocationInSetting, so that call order must hold.
     */
    static Field FIELD_SAVE_LOCATION = null;
    /**
     * Filled once by getStoragePathList and never refreshed; it stays null if the lookup fails.
     */
    private Object[] mStorageVolumeList = null;
    /**
     * Held as Object because every method called on it is invoked reflectively.
     */
    private Object mStorageManager = null;

    public StorageStandard(Context context) {
        mContext = context;
    }

    /**
     * If no constructor ran first, the instance created here has a null context, and its volume
     * lookups fail inside their catch blocks and return null.
     */
    public static StorageStandard getInstance() {

        if (null == mStorageStandard) {
            mStorageStandard = new StorageStandard(mContext);
        }
        return mStorageStandard;
    }

    // StorageManager volume methods are not public API, so they are called via reflection.
    private void getStoragePathList() {
        try {

            if (null == mStorageManager) {
                mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            }
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            // getVolumeList returns an array of StorageVolume objects; it is kept as Object[] and
            // each caller casts elements as needed.
            mStorageVolumeList = (Object[]) getVolumeList.invoke(mStorageManager);


        } catch (Exception e) {
            Log.d(TAG, "Storage_standard getStorageVolumeList failed!", e);
        }
    }

    private String getOtgDirectory() {
        String path = null;
        try {
            if (null == mStorageManager)
                mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Method mMethodOtgDir = mStorageManager.getClass().getMethod("getOtgDirectory");
            path = (String) mMethodOtgDir.invoke(mStorageManager);
        } catch (Exception e) {
            Log.d(TAG, "Storage_standard getStorageVolumeList failed!", e);
        }
        return path;
    }

    private String getVolumePath(Object storageVolume) {
        String path = null;
        // A null volume yields an empty string, while a failed reflective call yields null.
        if (null == storageVolume)
            path = "";
        else {
            try {

                Method getPath = storageVolume.getClass().getMethod("getPath");
                path = (String) getPath.invoke(storageVolume);

            } catch (Exception e) {
                Log.d(TAG, "Storage_Standard_getVolumePath", e);
            }
        }
        return path;
    }


    private boolean isVolumeMounted(Object storageVolume){
        boolean isMounted = false;
        try {
            // A null volume is only logged here; the getClass call below then throws, and the
            // catch makes the result false.
            if (null == storageVolume)
                Log.d(TAG, "null == storageVolume failed in isVolumeRemoveble");
            if (null == mStorageManager)
                mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
            Method getPath = storageVolume.getClass().getMethod("getPath");
            String path = (String) getPath.invoke(storageVolume);
            if ((path == null) || (path.length() == 0)) {
                return false ;
            }
            Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String) getVolumeState.invoke(mStorageManager, path);
            // Only the plain mounted state counts, so a read-only mount gives false.
            if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state))
                isMounted = true;
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.isVolumeRemoveble()", e);
        }
        return isMounted;
    }

    private boolean isVolumeRemoveble(Object storageVolume) {

        boolean isRemoveble = false;


        try {
            if (null == storageVolume) {
                Log.d(TAG, "null == storageVolume failed in isVolumeRemoveble");

            }

            Method isRemovable = storageVolume.getClass().getMethod("isRemovable");
            // The returned Boolean is unboxed here; any failure, including a null volume, leaves
            // false.
            isRemoveble = (Boolean) isRemovable.invoke(storageVolume);
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.isVolumeRemoveble()", e);
        }
        return isRemoveble;
    }

    public String getInternelStorageDirectory() {
        String path = null;
        // If the list is still null after this, the loop below throws and the catch returns null.
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            // Each non-removable volume overwrites path, so the last one in the list wins.
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                {
                    if (!isVolumeRemoveble(mStorageVolumeList[i])) {
                        path = getVolumePath(mStorageVolumeList[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        return path;
    }

    public String getSDcardStorageDirectory() {
        String path = null;
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                {
                    // Unlike getSdCardVolume, no path is excluded here, so with two removable
                    // volumes the later one's path is returned.
                    if (isVolumeRemoveble(mStorageVolumeList[i])) {
                        path = getVolumePath(mStorageVolumeList[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        return path;
    }
    public StorageVolume getUsbStorageVolume(){
        // Delegates, so it returns the last non-removable volume.
        return getInternelStorageVolume();
    }
    public StorageVolume getInternelStorageVolume() {
        StorageVolume UsbVolume = null;
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                {
                    if (!isVolumeRemoveble(mStorageVolumeList[i])) {
                        UsbVolume = (StorageVolume) mStorageVolumeList[i];
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        return UsbVolume;
    }

    public StorageVolume getSdCardVolume() {
        StorageVolume SdCardVolume = null;
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                {
                    CameraLog.d("lyfT30", "isVolumeRemoveble(mStorageVolumeList[" + i + "]: " + isVolumeRemoveble(mStorageVolumeList[i]) + "  path=" + getVolumePath(mStorageVolumeList[i]));

                    // A removable volume is skipped when its path equals the OTG directory.
                    // Example: with removable volumes at paths A and B and getOtgDirectory
                    // returning B, only A is kept. The OTG directory is looked up again for each
                    // removable volume, and any exception ends the scan with the last match found
                    // so far.
                    if (isVolumeRemoveble(mStorageVolumeList[i]) && !getVolumePath(mStorageVolumeList[i]).equals(getOtgDirectory())) {
                        SdCardVolume = (StorageVolume) mStorageVolumeList[i];
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        return SdCardVolume;
    }

    public String getSdCardVolumeState() {
        String state = null;
        StorageVolume SdCardVolume = getSdCardVolume();
        try {
            if (null == mStorageManager) {
                mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
            }

            // When no SD card volume was found, this throws and is caught, so the state is null.
            Method getPath = SdCardVolume.getClass().getMethod("getPath");
            String path = (String) getPath.invoke(SdCardVolume);
            if ((path == null) || (path.length() == 0)) {
                return state;
            }
            // getVolumeState takes a mount path and returns a state string that compares against
            // Environment constants such as MEDIA_MOUNTED.
            Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            state = (String) getVolumeState.invoke(mStorageManager, path);
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getSdCardVolumeState()", e);
        }
        return state;
    }

    public static boolean isSaveLocationSettingSupport() {
        boolean isSupport = false;
        try {
            // The key is looked up again on each call, and its presence in Settings.System is what
            // marks the setting as supported.
            FIELD_SAVE_LOCATION = Settings.System.class.getDeclaredField("SAVE_LOCATION");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            FIELD_SAVE_LOCATION = null;
        }
        if (null != FIELD_SAVE_LOCATION) isSupport = true;
        return isSupport;
    }

    public static int getSaveLocationInSetting() {
        int location = SETTING_NOT_SUPPORT;
        if (isSaveLocationSettingSupport()) {
            String SAVE_LOCATION = null;
            try {
                // The field is static, so the object argument to get is ignored; its value is the
                // name of the settings key.
                SAVE_LOCATION = (String) FIELD_SAVE_LOCATION.get(Settings.System.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (null != SAVE_LOCATION) {
                int settingValue = 0;
                // A missing setting reads as 0 and so selects internal storage; values other than
                // 0 or 1 leave SETTING_NOT_SUPPORT.
                settingValue = Settings.System.getInt(mContext.getContentResolver(), SAVE_LOCATION, 0);
                if (settingValue == SETTING_IN_INTERNEL) {
                    location = SETTING_IN_INTERNEL;
                } else if (settingValue == SETTING_IN_SDCARD) {
                    location = SETTING_IN_SDCARD;
                }
            }
        }
        return location;
    }

    public StorageVolume getCurrentVolume() {
        StorageVolume SdCardVolume = null;
        StorageVolume UsbVolume = null;
        StorageVolume CurrentVolume = null;
        if (null == mStorageVolumeList) {
            getStoragePathList();
        }
        try {
            // One pass records the last removable volume as the SD card and the last non-removable
            // one as internal.
            for (int i = 0; i < mStorageVolumeList.length; i++) {
                {
                    if (isVolumeRemoveble(mStorageVolumeList[i])) {
                        SdCardVolume = (StorageVolume) mStorageVolumeList[i];
                    }
                    if (!isVolumeRemoveble(mStorageVolumeList[i])) {
                        UsbVolume = (StorageVolume) mStorageVolumeList[i];
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
        }
        int saveLocation = getSaveLocationInSetting();
        // Example: setting 1 with the SD card unmounted or absent gives the internal volume, while
        // an unsupported or unrecognized setting (-1) gives null.
        if (saveLocation == SETTING_IN_INTERNEL) {
            CurrentVolume = UsbVolume ;

        } else if (saveLocation == SETTING_IN_SDCARD) {
            // Fall back to internal storage when the SD card is not mounted
            if (isVolumeMounted(SdCardVolume))
            {
                CurrentVolume = SdCardVolume;
            }
            else
            {
                CurrentVolume = UsbVolume;
            }
        }
        return CurrentVolume;
    }

    public String getCurrentVolumePath() {
        // A null current volume gives an empty path through getVolumePath.
        return getVolumePath(getCurrentVolume());
    }
}
