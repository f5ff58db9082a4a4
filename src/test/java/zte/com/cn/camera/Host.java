package zte.com.cn.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The host's part for tests and the start: a removable volume mounted in a folder under target/,
 * with the given free space, before the application starts.
 */
public class Host {
    public static File mountVolume(Context context, long freeBytes) {
        File dir = new File("target/volume").getAbsoluteFile();
        dir.mkdirs();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sd", dir, "sd",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        long blocks = freeBytes / 4096;
        ShadowStatFs.registerStats(dir, (int) blocks + 1, (int) blocks, (int) blocks);
        return dir;
    }

    /** The application with a mounted volume and plenty of room. */
    public static class MountedApp extends CameraAppImpl {
        @Override
        public void onCreate() {
            mountVolume(this, 1L << 30);
            super.onCreate();
        }
    }

    /** The application with a mounted volume that is almost full. */
    public static class FullApp extends CameraAppImpl {
        @Override
        public void onCreate() {
            mountVolume(this, Storage.LOW_STORAGE_THRESHOLD / 2);
            super.onCreate();
        }
    }
}
