/*
 * Maps two storage volumes, external and internal, to their DCIM, camera and raw folders, and
 * writes captured pictures into the selected one. initialize() must run first to fetch the storage
 * service and both volume paths. isSupported() fills each volume's folder paths and bucket IDs the
 * first time that volume is seen mounted. The rest of the file reads those slots through the
 * selected storage id. addImage() writes the picture file and then registers it with MediaStore,
 * while getAvailableSpace() and getPictureRemain() estimate how much room is left.
 */
package zte.com.cn.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

import zte.com.cn.camera.features.StorageStandard;
import zte.com.cn.camera.features.SystemFeatures;
import zte.com.cn.camera.util.CameraLog;

public class Storage {

    private static final String TAG = "CameraStorage";
    private static final String PREVIEW =", basic preview";
    public static final String sExternalStorage = "external";
    public static final String sInternalStorage = "internal";
    private static final int STORAGE_COUNT = 2;
    /**
     * Per-volume slots: index 0 holds the external volume and index 1 the internal one, in every
     * array below.
     */
    private static String[] DCIM = new String[STORAGE_COUNT];
    private static String[] DIRECTORY = new String[STORAGE_COUNT];
    private static String[] RAW_DIRECTORY =new String[STORAGE_COUNT];

    private static String mSdcardPath; 
    private static String mInternalSdcardPath; 

    private static String[] BUCKET_ID = new String[STORAGE_COUNT];
    private static String[] RAW_BUCKET_ID = new String[STORAGE_COUNT];

    /**
     * Set once a slot's paths have been filled; the paths are then kept for the life of the
     * process, even if the volume is later unmounted.
     */
    private static boolean[] sInitialized = new boolean[STORAGE_COUNT];
    /**
     * Defaults to external; setStorage() only moves it to an id that is mounted at that moment.
     */
    private static String sCurrentStorage = sExternalStorage;
    private static final int BUFSIZE = 4096;

    private static StorageManager sStorageManager;

    /**
     * If the storage service is missing, both volume paths stay null, so isSupported() returns
     * false for every id afterwards.
     */
    public static void initialize(Context context) {
        sStorageManager = (StorageManager)
                context.getSystemService(Context.STORAGE_SERVICE);
        if (sStorageManager == null) {
            CameraLog.e(TAG,"cannot get storage manager.");
            return;
        }

		mSdcardPath = SystemFeatures.getExternalStoragePath(context);
		mInternalSdcardPath =  SystemFeatures.getInternalStoragePath(context);
    }

    /**
     * Negative sentinels returned by getAvailableSpace() in place of a byte count, so callers can
     * tell them apart from real free space.
     */
    public static final long UNKNOWN_SIZE = -3;
    public static final long PREPARING = -2;
    public static final long UNAVAILABLE = -1;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes.
     */
    public static final long LOW_STORAGE_THRESHOLD = 30L * 1024L * 1024L;
    // Estimated picture size (in bytes).
    public static final long PICTURE_SIZE = 1500000;


    /**
     * Returns true only for "external" or "internal" whose path is known and whose volume state is
     * mounted; any other id returns false. As a side effect, it fills that volume's slot on the
     * first success. The bucket ID is the decimal string of the lowercased path's hashCode().
     */
    public static boolean isSupported(String id) {
        if (sExternalStorage.equals(id)) {
            if (mSdcardPath != null) {
                String status = SystemFeatures.getVolumeState(sStorageManager, mSdcardPath);
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    if (!sInitialized[0]) {
                        DCIM[0] = mSdcardPath + "/DCIM";
                        DIRECTORY[0] = DCIM[0] + "/Camera";
                        RAW_DIRECTORY[0] = DCIM[0] + "/Camera/raw";
                        BUCKET_ID[0] = String.valueOf(DIRECTORY[0].toLowerCase().hashCode());
                        RAW_BUCKET_ID[0] =String.valueOf(RAW_DIRECTORY[0].toLowerCase().hashCode());
                        sInitialized[0] = true;
                    }
                    return true;
                }
            }
        }
        if (sInternalStorage.equals(id)) {
            if (mInternalSdcardPath != null) {
                String status = SystemFeatures.getVolumeState(sStorageManager, mInternalSdcardPath);
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    if (!sInitialized[1]) {
                        DCIM[1] = mInternalSdcardPath + "/DCIM";
                        DIRECTORY[1] = DCIM[1] + "/Camera";
                        RAW_DIRECTORY[1] = DCIM[1] + "/Camera/raw";
                        BUCKET_ID[1] = String.valueOf(DIRECTORY[1].toLowerCase().hashCode());
                        RAW_BUCKET_ID[1] = String.valueOf(RAW_DIRECTORY[1].toLowerCase().hashCode());
                        sInitialized[1] = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static String getStorage() {
        return sCurrentStorage;
    }

    /**
     * An unsupported or unmounted id is ignored, and the previous choice stays in effect.
     */
    public static void setStorage(String id) {
        if (isSupported(id)) {
            sCurrentStorage = id;
        }
    }

    public static void removeStorage(String id) {
    }

    public static String getDirectory() {
        String storage = getStorage();
        Log.e("StorageDirDebug","type======"+storage);
        return getDirectory(storage);
    }

    /**
     * Returns null when the id is unknown or its volume is not mounted, because isSupported() must
     * pass before a slot is read.
     */
    public static String getDirectory(String id) {
        if (isSupported(id)) {
            // "/DCIM/Camera" 
        	Log.e("StorageDirDebug","type==11111===="+id);
            if (id.equals(sExternalStorage)) {
                return DIRECTORY[0];
            }
            if (id.equals(sInternalStorage)) {
                return DIRECTORY[1];
            }
        }
        return null;
    }
    public static String getRawDirectory(){
        return getRawDirString(getStorage());
    }
    /**
     * Same lookup as getDirectory(String), but for the raw subfolder inside the camera folder.
     */
    public static String getRawDirString(String id){
        if (isSupported(id)) {
            // "/DCIM/Camera/raw" 
            if (id.equals(sExternalStorage)){
                return RAW_DIRECTORY[0];
            }
            if (id.equals(sInternalStorage)) {
                return RAW_DIRECTORY[1];
            }
        }
        return null;
    }
    public static String getBucketId(){
        return getBucketId(getStorage());
    }

    /**
     * The bucket ID comes from the camera folder path, so two volumes with different mount paths
     * get different IDs.
     */
    public static String getBucketId(String id) {
        if (isSupported(id)) {
            // "/DCIM/Camera" 
            if (id.equals(sExternalStorage)) {
                return BUCKET_ID[0];
            }
            if (id.equals(sInternalStorage)) {
                return BUCKET_ID[1];
            }
        }
        return null;
    }
    public static String getRawBucketId(){
        return getRawBucketId(getStorage());
    }
    public static String getRawBucketId(String id){
        if (isSupported(id)){
            if (id.equals(sExternalStorage)) {
                return RAW_BUCKET_ID[0];
            }
            if (id.equals(sInternalStorage)) {
                return RAW_BUCKET_ID[1];
            }
        }
        return null;
    }
    /**
     * The format picks the extension and the folder. Null or "jpeg" writes the bytes as they are
     * to the camera folder with ".jpg". "raw" writes them to the raw folder with ".raw".
     * "yuv420sp" treats the bytes as an NV21 frame and compresses it to a ".jpg". Any other format
     * returns null before anything is written. For example, title "IMG_1" as jpeg gives <camera
     * folder>/IMG_1.jpg.
     */
    public static Uri addImage(ContentResolver resolver, String title, String pictureFormat,
                               long date, Location location, int orientation, byte[] jpeg,
                               int width, int height) {
        CameraLog.v(TAG + PREVIEW,"Storage.addImage, IN");
        String ext;
        String directory;
        if ((pictureFormat == null) || (pictureFormat.equalsIgnoreCase("jpeg"))) {
            ext = ".jpg";
            directory = getDirectory();
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            ext = ".raw";
            directory = getRawDirectory();
        } else if (pictureFormat.equalsIgnoreCase("yuv420sp")) {
            ext = ".jpg";
            directory = getDirectory();
        } else {
            CameraLog.e(TAG, "Invalid pictureFormat " + pictureFormat);
            return null;
        }
        // The path is built before the folder is created, and both branches below use it.
        String path = directory + '/' + title + ext;
        if (pictureFormat != null && pictureFormat.equalsIgnoreCase("yuv420sp")){
            BufferedOutputStream out = null;
            try {
                // Write the data to the file
                File tDirectory = new File(directory);
                // mkdirs() creates any missing DCIM and Camera parents on a freshly mounted
                // volume.
                if (!tDirectory.exists()) {
                    tDirectory.mkdirs();
                }
                out = new BufferedOutputStream(new FileOutputStream(path));
                // Compress the NV21 preview frame into a JPEG file
                YuvImage yuvImage = new YuvImage(jpeg, ImageFormat.NV21, width, height, null);
                Rect rect = new Rect(0, 0, width, height);
                CameraLog.v("CameraStorage", "before compressToJpeg()");
                // Quality 100 over the full width x height rectangle; width and height must match
                // the frame's real size.
                yuvImage.compressToJpeg(rect, 100, out);//jpeg->out
                CameraLog.v("CameraStorage", "after compressToJpeg()");
                // Flushing makes sure the buffered JPEG bytes reach the file before close().
                out.flush();
            } catch (Exception e) {
                CameraLog.e("CameraStorage", "Failed to write image", e);
                // Returning null here skips the MediaStore insert, so a write failure never
                // creates a database row.
                return null;
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }

        } else {
            FileOutputStream out = null;
            try {
                // Write the data to the file
                File lDirectory = new File(directory);
                if (!lDirectory.exists()) {
                    lDirectory.mkdirs();
                }
                // The stream overwrites any existing file of the same name.
                out = new FileOutputStream(path);
                out.write(jpeg);
            } catch (Exception e) {
                CameraLog.e("CameraStorage", "Failed to write image", e);
                return null;
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ext);
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        // The size is read back from disk after writing. For the yuv420sp path this is the
        // compressed JPEG length, not the length of the input array.
        values.put(ImageColumns.SIZE, new File(path).length());
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);

        // Latitude and longitude are added only when a location fix is given; otherwise those
        // columns are left unset.
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th)  {
            // The file is already written; a failed insert is only logged.
            CameraLog.e(TAG, "Failed to write MediaStore" + th);
        }
        CameraLog.v(TAG + PREVIEW,"Storage.addImage, OUT");
        return uri;
    }

    /**
     * Builds the JPEG path the same way addImage() does for the current storage, without touching
     * the disk.
     */
    public static String generateFilepath(String title) {
        return getDirectory() + '/' + title + ".jpg";
    }
    
    // Returns the free space in bytes of the current storage, or one of
    // UNAVAILABLE, PREPARING and UNKNOWN_SIZE.
    public static long getAvailableSpace(Context context) {
        long remaining = UNAVAILABLE;
        // Starts from the SD card volume state. When the internal storage is selected and its path
        // is known, that state is replaced by the internal volume's own state.
        String state = new StorageStandard(context).getSdCardVolumeState();
        CameraLog.d("StorageStateDebug", "sta1111te="+state);
        String cStorage = Storage.getStorage();
         if (cStorage.equals(Storage.sInternalStorage)){
         	if (mInternalSdcardPath != null) {
         		CameraLog.d("StorageStateDebug","hhhhhhhhhhhhhhhhhhhhhhhhhhhhhh");
         		state = SystemFeatures.getVolumeState(sStorageManager, mInternalSdcardPath);
         	}
         }
        CameraLog.d(TAG, "External storage state=" + state);
        CameraLog.d("StorageStateDebug", "state=" + state);
        // A volume still being checked reports PREPARING rather than UNAVAILABLE, so callers can
        // retry later.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        // After a "bad_removal" state, selection falls back to internal; the fallback only sticks
        // if the internal volume is mounted.
        if ("bad_removal".equals(state)) {
            setStorage(sInternalStorage);
            return UNAVAILABLE;
        }
        // Any state other than checking, bad_removal or mounted drops through and returns
        // UNAVAILABLE.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = null;
            String cur_dir = getDirectory();
            if (cur_dir != null) {
                dir = new File(cur_dir);
            }
            if (dir != null) {
                // The folder is created before the checks, so a missing but creatable camera
                // folder still counts as usable.
                dir.mkdirs();
            }
            if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
                return UNAVAILABLE;
            }
            else {
                try {
                     StatFs stat = new StatFs(cur_dir);
                    
                     // The cast to long comes before the multiply, so volumes larger than about 2
                     // GiB do not wrap an int product.
                     remaining = stat.getAvailableBlocks() * (long)stat.getBlockSize();
                }
                catch (Exception e) {
                	// If StatFs fails, selection also falls back to internal, and UNKNOWN_SIZE is
                	// reported for this call.
                	setStorage(sInternalStorage);
                    CameraLog.i(TAG, "Fail to access " + Storage.getStorage()+ " storage", e);
                    remaining = UNKNOWN_SIZE;
                }
              }
        }
        return remaining;
    }

    /**
     * Creates a "100ANDRO" folder under the current DCIM when it does not exist. It does nothing
     * when no DCIM path is available.
     */
    public static void ensureOSXCompatible() {
        if (getDCIM() == null) {
            return;
        }
        File nnnAAAAA = new File(getDCIM(), "100ANDRO");
        if (!(nnnAAAAA.exists() || nnnAAAAA.mkdirs())) {
            CameraLog.e(TAG, "Failed to create " + nnnAAAAA.getPath());
        }
    }
    
    /**
     * Counts only the names directly inside the camera folder. Subfolders such as raw are not
     * searched, and the ".jpg" suffix match is case-sensitive. Returns 0 when there is no folder.
     */
    public static int getPictureNumber() {
        String cur_dir = getDirectory();
        File dir = null;
        if (cur_dir != null) {
            dir = new File(cur_dir);
        }
        if (dir != null) {
            dir.mkdirs();
        }
        int num = 0;
        if (dir != null && dir.isDirectory()) {
            FilenameFilter ff = new FilenameFilter() {
                                    public boolean accept(File file, String fn) {
                                        if (fn.endsWith(".jpg")) {
                                            return true;
                                        }
                                        return false;
                                    }};
            String[] filelist = dir.list(ff);
            num = filelist.length;
        }
        CameraLog.d("PictureNumberDebug", "num = " + num);
        return num;
    }

    public static String getDCIM() {
        return getDCIM(getStorage());
    }

    /**
     * Returns the "<volume>/DCIM" path filled by isSupported(), or null when the id is unknown or
     * unmounted.
     */
    public static String getDCIM(String id) {
        if (isSupported(id)) {
            // "/mnt/sdcard/DCIM" 
            if (id.equals(sExternalStorage))
                return DCIM[0];
            if (id.equals(sInternalStorage))
                return DCIM[1];
        }
        return null;
    }
    /**
     * Divides free space by a byte count looked up from the picture-size string; unlisted sizes
     * use 1500000, the same value as PICTURE_SIZE. For example, 3,000,000 free bytes with
     * "1280x960" gives 3000000 / 196100 = 15. Returns -1 if an exception occurs, such as a null
     * picSize.
     */
    public static int getPictureRemain(Context context, long freespace, String picSize) {
        int remain = -1;
        try {
            long space = freespace;
            // Negative sentinels such as UNAVAILABLE or PREPARING are clamped to 0, so they yield
            // 0 pictures rather than a negative count.
            if (space < 0) {
                space = 0;
            }
            int picture_bytes = 1500000;
            if (picSize.equals("2560x1920")) {//1024x768,1280x720,1280x960,1600x1200,2048x1536
                picture_bytes = 921600;  //need to revise it
            } else if (picSize.equals("2048x1536")) {
                picture_bytes = 454000;  //need to revise it
            } else if (picSize.equals("1600x1200")) {
                picture_bytes = 313000;  //need to revise it
            } else if (picSize.equals("1280x960")) {
                picture_bytes = 196100;  //need to revise it
            } else  if (picSize.equals("1280x720")) {
                picture_bytes = 150235;  //need to revise it
            } else if (picSize.equals("1024x768")) {
                picture_bytes = 121600;  //need to revise it
            }
            // Both operands are integers, so the quotient is truncated before it is stored in the
            // float. That float is then cast to an int for the result.
            float fremain = space / picture_bytes;
            CameraLog.d(TAG, "space is " + space + " picture_bytes is " + " remain is " + fremain);
            remain = (int) fremain;
        } catch (Exception e) {
            CameraLog.i(TAG, "Fail to access ", e);
        }
        return remain;
    }

}
