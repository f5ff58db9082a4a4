/*
 * Probes the platform at run time through reflection for keyguard queries, an enforced system
 * sound stream, a save-location setting name, system properties and storage volume lookups. Each
 * public helper falls back to a fixed value when the member is absent or the call throws. Each
 * probe keeps a cached Method or Field alongside support flags in static state, and every helper
 * that invokes a cached member calls its probe first so the member is set before use. The storage
 * helpers scan the reflective volume list for removable or non-removable volumes, and isSupport8G
 * builds on them to compare internal capacity with 8 GiB.
 */
package zte.com.cn.camera.features;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zte.com.cn.camera.exception.Support8GException;
import zte.com.cn.camera.util.CameraLog;

public class SystemFeatures {
	private static final String TAG = "SystemFeatures";
	
	/* cached reflection lookups of KeyguardManager.isKeyguardLocked / isKeyguardSecure */
	private static boolean METHOD_IS_KEYGUARD_LOCKED_SUPPORT = false;
	private static boolean QUERY_METHOD_IS_KEYGUARD_LOCKED_COMPLETED = false;// if previous check has completed the query process
	private static Method METHOD_IS_KEYGUARD_LOCKED = null;
	private static boolean METHOD_IS_KEYGUARD_SECURE_SUPPORT = false;
	private static boolean QUERY_METHOD_IS_KEYGUARD_SECURE_COMPLETED = false;// if previous check has completed the query process
	private static Method METHOD_IS_KEYGUARD_SECURE = null;
	
	/**
	 * Resolves KeyguardManager.isKeyguardLocked once and caches both the Method and the outcome. A
	 * missing method still marks the query completed with support false, so later calls return the
	 * cached answer without repeating the lookup.
	 */
	private static boolean methodKeyguardLockedSupported(Context context) {
		boolean result = false;
		if (QUERY_METHOD_IS_KEYGUARD_LOCKED_COMPLETED) {
			result = METHOD_IS_KEYGUARD_LOCKED_SUPPORT;
		} else {
			try {
				METHOD_IS_KEYGUARD_LOCKED = KeyguardManager.class.getMethod("isKeyguardLocked");
			} catch (NoSuchMethodException e) {
				QUERY_METHOD_IS_KEYGUARD_LOCKED_COMPLETED = true;
				METHOD_IS_KEYGUARD_LOCKED_SUPPORT = false;
				return result;
			}
			QUERY_METHOD_IS_KEYGUARD_LOCKED_COMPLETED = true;
			if (METHOD_IS_KEYGUARD_LOCKED == null) {
				METHOD_IS_KEYGUARD_LOCKED_SUPPORT = false;
			} else {
				METHOD_IS_KEYGUARD_LOCKED_SUPPORT = true;
			}
			result = METHOD_IS_KEYGUARD_LOCKED_SUPPORT;
		}
		return result;
	}

	/**
	 * Returns false when the method is unavailable. If the reflective call throws, the trace is
	 * printed and res keeps its initial false, so any failure reads as not locked.
	 */
	public static boolean isKeyguardLocked(Context context) {
		boolean result = false;
		if (methodKeyguardLockedSupported(context)) {
			KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			Boolean res = false;
			try {
				// invoke boxes the primitive boolean result, hence the cast to Boolean before it
				// is unboxed into result.
				res = (Boolean)METHOD_IS_KEYGUARD_LOCKED.invoke(kgm);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			result = res;
		}
		return result;
	}
	
	/**
	 * Same once-only lookup and caching as the locked probe, applied to isKeyguardSecure.
	 */
	private static boolean methodKeyguardSecureSupported(Context context) {
		boolean result = false;
		if (QUERY_METHOD_IS_KEYGUARD_SECURE_COMPLETED) {
			result = METHOD_IS_KEYGUARD_SECURE_SUPPORT;
		} else {
			try {
				METHOD_IS_KEYGUARD_SECURE = KeyguardManager.class.getMethod("isKeyguardSecure");
			} catch (NoSuchMethodException e) {
				QUERY_METHOD_IS_KEYGUARD_SECURE_COMPLETED = true;
				METHOD_IS_KEYGUARD_SECURE_SUPPORT = false;
				return result;
			}
			QUERY_METHOD_IS_KEYGUARD_SECURE_COMPLETED = true;
			if (METHOD_IS_KEYGUARD_SECURE == null) {
				METHOD_IS_KEYGUARD_SECURE_SUPPORT = false;
			} else {
				METHOD_IS_KEYGUARD_SECURE_SUPPORT = true;
			}
			result = METHOD_IS_KEYGUARD_SECURE_SUPPORT;
		}
		return result;
	}
	
	/**
	 * Follows the same failure rule as isKeyguardLocked: false when the method is absent or when
	 * invoke throws.
	 */
	public static boolean isKeyguardSecure(Context context) {
		boolean result = false;
		if (methodKeyguardSecureSupported(context)) {
			KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			Boolean res = false;
			try {
				res = (Boolean)METHOD_IS_KEYGUARD_SECURE.invoke(kgm);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			result = res;
		}
		return result;
	}
	
	
	
	/**
	 * Cached outcome of looking up AudioManager.STREAM_SYSTEM_ENFORCED; it is meaningful only
	 * after STREAM_SYSTEM_ENFORCED_CHECKED is true.
	 */
	private static boolean STREAM_SYSTEM_ENFORCED = false;
	private static boolean STREAM_SYSTEM_ENFORCED_CHECKED = false;
	private static Field FIELD_STREAM_SYSTEM_ENFORCED = null;
	/**
	 * getDeclaredField finds only fields declared on AudioManager itself. Support is derived
	 * solely from whether the Field was found, and the result is cached for later calls.
	 */
	public static boolean isSoundEnforced() {
		if (STREAM_SYSTEM_ENFORCED_CHECKED) {
			return STREAM_SYSTEM_ENFORCED;
		} else {
			try {
				FIELD_STREAM_SYSTEM_ENFORCED = AudioManager.class.getDeclaredField("STREAM_SYSTEM_ENFORCED");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				FIELD_STREAM_SYSTEM_ENFORCED = null;
				STREAM_SYSTEM_ENFORCED = false;
			}
			STREAM_SYSTEM_ENFORCED_CHECKED = true;
			STREAM_SYSTEM_ENFORCED = (FIELD_STREAM_SYSTEM_ENFORCED == null) ? false : true;
			return STREAM_SYSTEM_ENFORCED;
		}
	}
	
	/**
	 * Falls back to AudioManager.STREAM_MUSIC when the field is missing or cannot be read. For a
	 * static field, getInt ignores its object argument, so passing the class object still reads
	 * the constant.
	 */
	public static int getStreamSystemEnforcedType() {
		int enforcedType = AudioManager.STREAM_MUSIC;
		if (isSoundEnforced()) {
			try {
				enforcedType = FIELD_STREAM_SYSTEM_ENFORCED.getInt(AudioManager.class);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return enforcedType;
	}
	
	private static boolean SAVE_LOCATION_SETTING_SUPPORTED = false;
	private static boolean SAVE_LOCATION_SETTING_CHECKED = false;
	private static Field FIELD_SAVE_LOCATION = null;
	/**
	 * Same once-only reflective lookup, here for a field named SAVE_LOCATION on Settings.System,
	 * cached in the flags above.
	 */
	public static boolean isSaveLocationSettingSupport() {
		if (SAVE_LOCATION_SETTING_CHECKED) {
			return SAVE_LOCATION_SETTING_SUPPORTED;
		} else {
			try {
				FIELD_SAVE_LOCATION = Settings.System.class.getDeclaredField("SAVE_LOCATION");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				FIELD_SAVE_LOCATION = null;
			}
			SAVE_LOCATION_SETTING_CHECKED = true;
			SAVE_LOCATION_SETTING_SUPPORTED = (FIELD_SAVE_LOCATION == null) ? false : true;
			return SAVE_LOCATION_SETTING_SUPPORTED;
		}
	}
	
	/**
	 * Reads the field's String value, a settings key name, and returns it. Callers must handle
	 * null, which is returned when the field is absent or cannot be read.
	 */
	public static String getSaveLocationSettingName() {
		String name = null;
		if (isSaveLocationSettingSupport()) {
			try {
				name = (String)FIELD_SAVE_LOCATION.get(Settings.System.class);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				name = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				name = null;
			}
		}
		return name;
	}
	
	/**
	 * SYSTEM_PROPERTY holds android.os.SystemProperties loaded by name, and GET_PROP holds its
	 * static get(String).
	 */
	private static Class SYSTEM_PROPERTY = null;
	private static Method GET_PROP = null;
	private static boolean GET_PROP_CHECKED = false;
	private static boolean GET_PROP_SUPPORT = false;
	/**
	 * Loads the class by name and resolves get(String). If either step fails, GET_PROP stays null
	 * and support is false. setAccessible(true) lets the invocation pass Java access checks.
	 */
	private static boolean isSupportGetProp() {
		if (GET_PROP_CHECKED) {
			return GET_PROP_SUPPORT;
		} else {
			try {
				SYSTEM_PROPERTY = Class.forName("android.os.SystemProperties");
				if (SYSTEM_PROPERTY != null) {
					GET_PROP = SYSTEM_PROPERTY.getMethod("get", String.class);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (GET_PROP != null) {
				GET_PROP.setAccessible(true);
			}
			GET_PROP_SUPPORT = GET_PROP != null;
			if (GET_PROP_SUPPORT) {
				GET_PROP.setAccessible(true);
			}
			return GET_PROP_SUPPORT;
		}
	}
	
	/**
	 * get is static, so the target passed to invoke does not matter. The property string is
	 * returned, or null when the probe fails or the call throws.
	 */
	public static String getProp(String key) {
		String prop = null;
		if (isSupportGetProp()) {
			try {
				prop = (String)GET_PROP.invoke(SYSTEM_PROPERTY, key);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return prop;
	}
	
	/**
	 * Cached lookups for the StorageManager methods getVolumeList() and getVolumeState(String),
	 * each with its own checked and support flags.
	 */
	private static Method METHOD_GET_VOLUME_LIST = null;
	private static boolean GET_VOLUME_LIST_CHECKED = false;
	private static boolean GET_VOLUME_LIST_SUPPORT = false;
	private static boolean GET_VOLUME_STATE_SUPPORT = false;
	private static boolean GET_VOLUME_STATE_CHECKED = false;
	private static Method METHOD_GET_VOLUME_STATE = null;
	/**
	 * Resolves getVolumeList once, makes it accessible and caches the outcome so later calls skip
	 * reflection.
	 */
	public static boolean checkGetVolueListSupport() {
		if (GET_VOLUME_LIST_CHECKED) {
			return GET_VOLUME_LIST_SUPPORT;
		} else {
			try {
				METHOD_GET_VOLUME_LIST = StorageManager.class.getMethod("getVolumeList");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				METHOD_GET_VOLUME_LIST = null;
			}
			if (METHOD_GET_VOLUME_LIST != null) {
				METHOD_GET_VOLUME_LIST.setAccessible(true);
			}
			GET_VOLUME_LIST_CHECKED = true;
			GET_VOLUME_LIST_SUPPORT = (METHOD_GET_VOLUME_LIST == null) ? false : true;
			return GET_VOLUME_LIST_SUPPORT;
		}
	}
	
	/**
	 * storageMgr is typed Object because the call is reflective, but it must be a StorageManager
	 * or invoke throws. Every failure path prints the trace and returns null, so null means the
	 * list could not be obtained.
	 */
	public static StorageVolume[] getVolumeList(Object storageMgr) {
		if (checkGetVolueListSupport()) {
			try {
				return (StorageVolume[])METHOD_GET_VOLUME_LIST.invoke(storageMgr);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Resolves getVolumeState(String) once; a missing method leaves the cached Method null and
	 * support false.
	 */
	public static boolean checkGetVolumeStateSupport() {
		if (GET_VOLUME_STATE_CHECKED) {
			return GET_VOLUME_STATE_SUPPORT;
		} else {
			try {
				METHOD_GET_VOLUME_STATE = StorageManager.class.getMethod("getVolumeState", String.class);
				if (METHOD_GET_VOLUME_STATE != null) {
					METHOD_GET_VOLUME_STATE.setAccessible(true);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			GET_VOLUME_STATE_CHECKED = true;
			GET_VOLUME_STATE_SUPPORT = (METHOD_GET_VOLUME_STATE == null) ? false : true;
			return GET_VOLUME_STATE_SUPPORT;
		}
	}
	
	/**
	 * Returns the volume's state string, compared by callers with Environment.MEDIA_MOUNTED, or
	 * null when the method is unavailable or the call throws.
	 */
	public static String getVolumeState(Object storageMgr, String path) {
		if (checkGetVolumeStateSupport()) {
			try {
				return (String)METHOD_GET_VOLUME_STATE.invoke(storageMgr, path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * A null list gives false. A null state also counts as not mounted, because
	 * MEDIA_MOUNTED.equals(null) is false. The loop stops at the first mounted non-removable
	 * volume.
	 */
	public static boolean isInternalVolumeSupported(Context context) {
		// true if any non-removable volume is mounted
		boolean isSupported = false;
		StorageManager storageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] volumes = getVolumeList(storageMgr);
		if (volumes != null) {
			for (StorageVolume volume : volumes) {
				if (volume.isRemovable() == false) {
					String volumeState = getVolumeState(storageMgr, volume.getPath());
					if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
						isSupported = true;
						break;
					}
				}
			}
		}
		return isSupported;
	}
	
	/**
	 * Returns the path of the first non-removable volume in list order whatever its mount state;
	 * null when there is none or the list is unavailable. The message is logged at error level
	 * under the StorageDebug tag.
	 */
	public static String getInternalStoragePath(Context context) {
		String internalPath = null;
		StorageManager storageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] volumes = getVolumeList(storageMgr);
		if (volumes != null) {
			for (StorageVolume volume : volumes) {
				if (volume.isRemovable() == false) {
					Log.e("StorageDebug", "internal volume support");
					internalPath = volume.getPath();
					break;
				}
			}
		}
		return internalPath;
	}
	
	/**
	 * Mirrors isInternalVolumeSupported for removable volumes: true as soon as one reports
	 * MEDIA_MOUNTED, false on a null list or null states.
	 */
	public static boolean isExternalStorageMounted(Context context) {
		// true if any removable volume is mounted
		boolean isSupported = false;
		StorageManager storageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] volumes = getVolumeList(storageMgr);
		if (volumes != null) {
			for (StorageVolume volume : volumes) {
				if (volume.isRemovable()) {
					String volumeState = getVolumeState(storageMgr, volume.getPath());
					if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
						isSupported = true;
						break;
					}
				}
			}
		}
		return isSupported;
	}
	
	/**
	 * Picks the first removable volume in list order, mounted or not, and returns null when none
	 * exists.
	 */
	public static String getExternalStoragePath(Context context) {
		String externalPath = null;
		StorageManager storageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] volumes = getVolumeList(storageMgr);
		if (volumes != null) {
			for (StorageVolume volume : volumes) {
				if (volume.isRemovable()) {
					Log.e("StorageDebug", "external volume support");
					externalPath = volume.getPath();
					break;
				}
			}
		}
		return externalPath;
	}
	/**
	 * Throws Support8GException when getInternalStoragePath finds no non-removable volume.
	 * Otherwise compares the File's total space with the limit; getTotalSpace reports 0 for a
	 * nonexistent path, which yields false.
	 */
	public static boolean isSupport8G(Context context) throws Exception{
		String internalPath=getInternalStoragePath(context);
		CameraLog.e(TAG, "internalPath=="+internalPath);
		if (internalPath==null) {
			throw new Support8GException("No internal storage.");
		}
		File internal=new File(internalPath);
		if (internal==null) {
			throw new Support8GException("No internal storage.");
		}
		// 8589934592 is 8 × 1024 × 1024 × 1024 bytes. A volume of exactly that size returns false
		// because the test is <=, while a 16 GiB volume (17179869184 bytes) returns true.
		long lenfthOf8G=8589934592L;
		if (internal.getTotalSpace()<=lenfthOf8G)
			return false;
		return true;
		
	}

}
