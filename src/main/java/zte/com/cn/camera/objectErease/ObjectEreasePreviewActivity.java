/*
 * Shows the result of a native object-removal pass over a list of captured frames, and lets the
 * user choose which detected objects to keep or remove before saving or sharing the JPEG. onStart
 * builds an ObjectRemoverTask, which runs detection and then rendering on worker threads through
 * the PhotoClearJNI instance and reports back through a Handler on the main thread. After
 * detection, ObjectRectView overlays are built for each detected rectangle. Touches on the
 * overlays, or strokes drawn on the MaskView in mask mode, start a new render. While a render
 * runs, bRenderThreadLocked blocks new requests, and detection must finish before any render
 * thread starts. The rendered file at mOutputJpegPath is copied into DCIM/Camera and registered in
 * MediaStore when the user saves or shares.
 */
package zte.com.cn.camera.objectErease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.jalravik.app.photocleardemotrial.PhotoClearJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zte.com.cn.camera.R;
import zte.com.cn.camera.Storage;
import zte.com.cn.camera.util.CameraLog;

/**
 * Holds the UI state and the views, and owns the single ObjectRemoverTask that the touch
 * listeners, the dialogs and the lifecycle methods share.
 */
public class ObjectEreasePreviewActivity extends Activity {

    private static final String TAG = "ObjectEreasePreviewActivity";

    public static final String MOTION_RECOGNIZER_LIBRARY_IMAGE_FORMAT = "YUV420_SEMIPLANAR";
    /**
     * This format string is the one given to ObjectRemoverTask, which passes it to the native
     * initialize call.
     */
    public static final String STROBE_IMAGE_LIBRARY_IMAGE_FORMAT = "YVU420_SEMIPLANAR";
    /**
     * These default sizes are used when the intent has no extras, and they also size mMaskArgb.
     */
    public static final int DEFAULT_IMAGE_WIDTH = 640;
    public static final int DEFAULT_IMAGE_HEIGHT = 480;
    public static final String PROPERTY_FILE_NAME = "property.txt";
    /**
     * Appended to Storage.getDCIM() in save to form the folder that receives the copied JPEG.
     */
    public static final String SAVE_DIR_NAME = "/Camera/";
    /**
     * onStart trims the frame list to at most this many entries, and the same number is passed to
     * the native initialize call as the input limit.
     */
    public static final int MAX_INPUT_IMAGE_NUM = 15;
    public static final int MAX_FRAME_NUM = 50;

    private Button mCancelButton;
    private Button mShareButton;
    private Button mSaveButton;
    private String mDirName;
    private ImageView mImageView;
    private FrameLayout mFrameLayoutRects;
    private List<ObjectRectView> mObjectRects;
    private ObjectRemoverTask mObjectRemoverTask;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Bitmap mBitmapStrobe;
    private MaskView mMaskView;
    private String mOutputJpegPath;
    /**
     * Filled by getPixels from the mask bitmap, which is the image size divided by 8. A 640x480
     * image gives an 80x60 mask, so 4800 of the 307200 slots are used, row by row from index 0.
     */
    private int[] mMaskArgb = new int[DEFAULT_IMAGE_WIDTH * DEFAULT_IMAGE_HEIGHT];
    /**
     * Toggled only by switchMode. It records whether touches go to the rectangle overlay or to the
     * mask view.
     */
    private boolean mIsMaskMode;
    private SharedPreferences mPref;
    private List<String> mRenderFiles;
    private int iWidth;
    private int iHeight;
    /**
     * Set only from the first completed render. Later renders leave it unchanged.
     */
    private long mRenderTime = 0;
    private long mSaveTime = 0;
    /**
     * Cleared whenever a new render is dispatched, so that the next save or share copies the new
     * output instead of reusing savedFilePath.
     */
    private boolean bSaved;
    private String savedFilePath;
    private boolean bStillImageMode;

    /**
     * Rectangle-mode touch handling. Every touch is ignored while a render is running. Any other
     * event returns true, so the view keeps receiving the gesture through to ACTION_UP. On
     * ACTION_UP the touched rectangle is toggled and a render with the current selection is
     * started.
     */
    private View.OnTouchListener mOnImageRectTouch
            = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean bResult = false;
                    if (mObjectRemoverTask.isRenderThreadLocked() == false) {
                        bResult = true;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // select or unselect object rectangles that user pushed.
                            float pushed_x = event.getX();
                            float pushed_y = event.getY();
                            List<ObjectRectView> touched_rects = new ArrayList<ObjectRectView>();
                            // Hit-testing uses view coordinates, so several overlapping rectangles
                            // can contain the same point.
                            for (ObjectRectView obj_rect : mObjectRects) {
                                RectF rect_on_view = new RectF(obj_rect.getRectOnView());
                                if (rect_on_view.contains(pushed_x, pushed_y)) {
                                    touched_rects.add(obj_rect);
                                }
                            }
                            if (touched_rects.size() == 1) {
                                touched_rects.get(0).togleSelection();
                            } else if (touched_rects.size() > 1) {
                                // With overlaps, the rectangle whose center is nearest by squared
                                // distance wins, and on ties the earlier one in the list stays. A
                                // touch at (100,100) with centers at (110,100) and (100,130)
                                // compares 100 with 900 and picks the first.
                                ObjectRectView nearest_rect = touched_rects.get(0);
                                for (ObjectRectView obj_rect :touched_rects) {
                                    int prev_x = nearest_rect.getRectOnView().centerX()
                                            - (int) pushed_x;
                                    int prev_y = nearest_rect.getRectOnView().centerY()
                                            - (int) pushed_y;
                                    int curr_x = obj_rect.getRectOnView().centerX()
                                            - (int) pushed_x;
                                    int curr_y = obj_rect.getRectOnView().centerY()
                                            - (int) pushed_y;
                                    if (prev_x * prev_x + prev_y * prev_y
                                            > curr_x * curr_x + curr_y * curr_y) {
                                        nearest_rect = obj_rect;
                                    }
                                }
                                nearest_rect.togleSelection();
                            } else {
                                // No rectangle was hit, so no render is started and the touch is
                                // reported as not handled.
                                bResult = false;
                            }

                            if (bResult) {
                                // re-render images without selected objects
                                List<Rect> rects_excluded = new ArrayList<Rect>();
                                for (ObjectRectView obj_rect : mObjectRects) {
                                    if (obj_rect.isSelected()) {
                                        rects_excluded.add(obj_rect.getRectOnImage());
                                    }
                                }
                                mObjectRemoverTask.dispatchRenderThread(
                                        rects_excluded.toArray(new Rect[0]));
                                // The next save must copy the new render rather than the file that
                                // was saved earlier.
                                bSaved = false;
                            }
                        }
                    }
                    return bResult;
                }
            };

    /**
     * Mask-mode touch handling. DOWN and MOVE extend the live stroke, and invalidate on every
     * event redraws it. On UP the stroke is stored, all stored strokes are rasterized into the
     * small mask bitmap, and a render is started with only the mask. If a render is still running,
     * dispatchRenderThread drops this request.
     */
    private View.OnTouchListener mOnImageMaskTouch
            = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    MaskView target_view = (MaskView) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            target_view.getMaskPath().moveTo(
                                    event.getX(),
                                    event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            target_view.getMaskPath().lineTo(
                                    event.getX(),
                                    event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            target_view.registerPathToMask(target_view.getMaskPath());
                            Bitmap bitmap_of_mask = target_view.getMaskBitmap();
                            CameraLog.v(TAG, "got " + bitmap_of_mask);
                            CameraLog.v(TAG, "   w:" + bitmap_of_mask.getWidth()
                                    + " h:" + bitmap_of_mask.getHeight() +" ");
                            // Using the bitmap width as the stride packs rows back to back from
                            // index 0, in the layout that dispatchRenderThread hands to the native
                            // render along with the width and height.
                            bitmap_of_mask.getPixels(mMaskArgb, 0, bitmap_of_mask.getWidth(),
                            		0, 0, bitmap_of_mask.getWidth(), bitmap_of_mask.getHeight());
                            mObjectRemoverTask.dispatchRenderThread(
                                    mMaskArgb, bitmap_of_mask.getWidth(), bitmap_of_mask.getHeight());
                            break;
                        default:
                            break;
                    }
                    target_view.invalidate();
                    return true;
                }
            };

    /**
     * The progress dialog is shown before any work starts, and afterRender dismisses it. The image
     * size and the still-image flag come from the intent extras. Without extras the size is
     * 640x480 and bStillImageMode stays false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.object_erease_preview_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initialize progress dialog
        mProgressDialog = new ProgressDialog(this);
        ProgressDialogHandler.show(mProgressDialog,
                getString(R.string.text_rendering_message));
        Bundle ex = getIntent().getExtras();
        if (ex != null) {
            iWidth = ex.getInt("width");
            iHeight = ex.getInt("height");
            bStillImageMode = ex.getBoolean("still_image_mode");
        } else {
            iWidth = DEFAULT_IMAGE_WIDTH;
            iHeight = DEFAULT_IMAGE_HEIGHT;
        }

        CameraLog.v("MorDump", " w:" + iWidth + " h:" + iHeight);
        mContext = this;
        mObjectRects = new ArrayList<ObjectRectView>();
        // The native render writes its JPEG to this path. The render thread decodes it for
        // display, and save copies it.
        mOutputJpegPath = ObjectEreaseUtils.getSavedPath() + "out.jpg";
        mIsMaskMode = false;
        mFrameLayoutRects = (FrameLayout) findViewById(R.id.FrameLayoutRects);
        mImageView = (ImageView) findViewById(R.id.ImageViewPreview);
        mImageView.setOnTouchListener(mOnImageRectTouch);

        // The mask view is created with the image size, so its mask bitmap is one eighth of that
        // size in each direction. It stays hidden and disabled until switchMode enables mask mode.
        mMaskView = new MaskView(this, iWidth, iHeight);
        ((FrameLayout) findViewById(R.id.FrameLayoutPreview)).addView(mMaskView);
        mMaskView.setVisibility(View.INVISIBLE);
        mMaskView.setEnabled(false);
        initializeButtons();
    }

    /**
     * Share and Save both call saveOnce first, so pressing both after one render copies the file
     * only once. Share stops if no saved path exists. Save finishes the activity even when the
     * copy failed.
     */
    private void initializeButtons() {
        mCancelButton = (Button) findViewById(R.id.id_cancel_button);
        mCancelButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View arg0) {
                ObjectEreasePreviewActivity.this.finish();
            }
        });
        mShareButton = (Button) findViewById(R.id.id_share_button);
        mShareButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View arg0) {
                saveOnce();
                CameraLog.v("MorDump", "savedFilePath = " + savedFilePath);
                if (savedFilePath == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // Shares the copy in DCIM/Camera, not the working file at mOutputJpegPath.
                Uri uri = Uri.fromFile(new File(savedFilePath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent,
			getResources().getString(R.string.text_chooser_share)));
            }
        });

        mSaveButton = (Button) findViewById(R.id.id_save_button);
        mSaveButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View arg0) {
                saveOnce();
                finish();
            }
        });

    }

    /**
     * The frame list is reloaded on every start. A new task, and with it a new detection, is
     * created only when there is none or when the process path differs. getProcessPath returns
     * only 1 or 2, so an intent value of 0 (the default) never compares equal, and a new task is
     * made on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int iProcessPath = getIntent().getIntExtra("process_path", 0);
        mRenderFiles = ObjectEreaseUtils.getRenderFileList(bStillImageMode);
        CameraLog.v("MorDump", "mRenderFiles size=" + mRenderFiles.size());
        // Entries are dropped from the front until at most MAX_INPUT_IMAGE_NUM remain. A list of
        // 20 loses its first 5.
        while (mRenderFiles.size() > MAX_INPUT_IMAGE_NUM) {
            mRenderFiles.remove(0);
        }
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The threshold saved by the threshold dialog is reused here, with 8 when none has been
        // stored.
        int iDetectThres = mPref.getInt("detect_thres", 8);
        if (mObjectRemoverTask == null || mObjectRemoverTask.getProcessPath() != iProcessPath) {
            mObjectRemoverTask = new ObjectRemoverTask(
                    iWidth, iHeight, STROBE_IMAGE_LIBRARY_IMAGE_FORMAT, mImageView,
                    iProcessPath, iDetectThres);
            mObjectRemoverTask.dispatchDetectAndRenderThread(mRenderFiles.toArray(new String[0]));
            bSaved = false;
            savedFilePath = null;
        }
    }

    /**
     * Dismisses a showing progress dialog when the activity pauses. afterRender dismisses it only
     * if it is still showing, so a render that ends later does no second dismiss.
     */
    @Override
    protected void onPause() {
        if (mProgressDialog.isShowing()) {
            Log.d(TAG, "onStop, mProgressDialog is showing, dismiss it");
            ProgressDialogHandler.dismiss(mProgressDialog);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * If a render is still running, release does nothing now. The RENDER_FINISHED handler calls
     * release again once it sees isDestroyed().
     */
    @Override
    protected void onDestroy() {
        if (mObjectRemoverTask != null) {
            mObjectRemoverTask.release();
        }
        super.onDestroy();
    }

    /**
     * The rendered JPEG is copied into DCIM/Camera under a generated name and then registered in
     * MediaStore. null is returned, with no MediaStore entry, if the copy fails.
     */
    private String save(String jpeg_file_to_save) {
        String dir_path = Storage.getDCIM() + SAVE_DIR_NAME;
        CameraLog.v("MorDump", dir_path);
        File savefile = new File(dir_path);
        // The same generated title is used for the file name and for the MediaStore title and
        // display name.
        String title = ObjectEreaseUtils.generateName(this, System.currentTimeMillis());
        String filename = new String(title);
        if (!savefile.exists()) {
            savefile.mkdirs();
        }
        // Ensures a .jpg extension: "abc" becomes "abc.jpg", and "abc." becomes "abc.jpg" without
        // a double dot.
        if (!filename.endsWith(".jpg") && !filename.endsWith(".JPG")) {
            if (!filename.endsWith(".")) {
                filename = filename.concat(".");
            }
            filename = filename.concat("jpg");
        }
        File f = new File(savefile, filename);
        File sourceFile = new File(jpeg_file_to_save);
        File targetFile = new File(f.getPath());
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            FileChannel in = fis.getChannel();
            fos = new FileOutputStream(targetFile);
            FileChannel out = fos.getChannel();
            // transferTo copies the whole source length in one call. On an IOException the method
            // returns null before any MediaStore insert.
            in.transferTo(0, in.size(), out);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        ContentValues values = new ContentValues(9);
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        CameraLog.v("jsmith", "path=" + f.getPath());
        values.put(Images.Media.DATA, f.getPath());
        // The recorded width and height are the input frame size from the intent, not the size of
        // the decoded preview bitmap.
        values.put(Images.Media.WIDTH, iWidth);
        values.put(Images.Media.HEIGHT, iHeight);
        try {
            // A MediaStore failure is only logged, and the copied file's path is still returned.
            getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            CameraLog.e(TAG, "Failed to write MediaStore" + th);
        }
        return f.getPath();
    }

    /**
     * Copies every input frame into an app-specific folder under external storage named by
     * dir_name. If a bitmap is given and the first input name ends in jpg or JPG, it also writes
     * an 80-pixel-high icon.jpg. It then writes info.txt through RenderInfo and returns the folder
     * path. When saved_bitmap is non-null, the list must not be empty, because its first entry is
     * read.
     */
    private String saveDataSet(String dir_name, List<String> render_file_list,
            String saved_bitmap_path, RenderInfo render_info, Bitmap saved_bitmap) {
        String sp = File.separator;
        File dstDir = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android" + sp + "data" + sp + getPackageName() + sp
                + "data" + sp + dir_name + sp);
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        CameraLog.v("MorDump", saved_bitmap_path);
        CameraLog.v("MorDump", dstDir.getPath());
        File srcFile;
        File dstFile;
        // A failed copy of one frame is logged, and the loop goes on with the next frame.
        for (String file_path : render_file_list) {
            srcFile = new File(file_path);
            dstFile = new File(
                    dstDir + sp + srcFile.getName());
            if (!dstFile.exists()) {
                try {
                    CameraLog.v("MorDump", "creating " + dstFile.getPath());
                    dstFile.createNewFile();
                } catch (IOException e) {
                }
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(srcFile);
                FileChannel in = fis.getChannel();
                fos = new FileOutputStream(dstFile);
                FileChannel out = fos.getChannel();
                in.transferTo(0, in.size(), out);
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                }
            }
        }
        if (saved_bitmap != null &&
                (render_file_list.get(0).endsWith("jpg") || render_file_list.get(0).endsWith("JPG"))) {
            // The icon scale fixes its height at 80 pixels and keeps the aspect ratio. A 1600x1200
            // bitmap gets a scale of 80/1200 ≈ 0.0667 and becomes about 107x80.
            float iconScale = 80f / saved_bitmap.getHeight();
            Matrix matrix = new Matrix(); 
            matrix.postScale(iconScale, iconScale); 	
            Bitmap iconBitmap = Bitmap.createBitmap(saved_bitmap, 0, 0, saved_bitmap.getWidth(),
                    saved_bitmap.getHeight(), matrix, true);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(dstDir + sp + "icon.jpg");
                iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        render_info.save(dstDir.getPath(), "info.txt");
        return dstDir.getPath();
    }

    /**
     * Copies the current render at most once. bSaved is set only when save returns a path, so a
     * failed copy is tried again on the next press. mSaveTime ends up holding the duration of the
     * copy.
     */
    private void saveOnce() {
        if (!bSaved) {
            mSaveTime = System.currentTimeMillis();

            savedFilePath = save(mOutputJpegPath);

            mSaveTime = System.currentTimeMillis() - mSaveTime;
            if (savedFilePath != null) {
                bSaved = true;
            }
            CameraLog.v(TAG, "Storage.addImage, OUT");
        }
    }

    /**
     * Exactly one of the two views takes touches at a time. In mask mode the rectangle overlay is
     * hidden and the image view loses its listener. Leaving mask mode reverses this.
     */
    private void switchMode() {
        mIsMaskMode = !mIsMaskMode;
        if (mIsMaskMode) {
            mFrameLayoutRects.setVisibility(View.INVISIBLE);
            mImageView.setOnTouchListener(null);
            mImageView.setEnabled(false);
            mMaskView.setOnTouchListener(mOnImageMaskTouch);
            mMaskView.setVisibility(View.VISIBLE);
            mMaskView.setEnabled(true);
        } else {
            mFrameLayoutRects.setVisibility(View.VISIBLE);
            mImageView.setOnTouchListener(mOnImageRectTouch);
            mImageView.setEnabled(true);
            mMaskView.setOnTouchListener(null);
            mMaskView.setVisibility(View.INVISIBLE);
            mMaskView.setEnabled(false);
        }
    }

    /**
     * Builds a seek bar dialog for the detection threshold. The default is clamped to 1..max, and
     * progress is the value minus 1, so max 64 and def 8 give a bar range of 0..63 at position 7.
     * OK applies the value, stores it, and starts a new detection only if no render is running.
     * Dismissing resets the bar to the task's current threshold, which also undoes an unconfirmed
     * move.
     */
    public AlertDialog createDetectThresholdDialog(int max, int def) {
        final SeekBar mSeekBar = new SeekBar(this);
        if (def > max) {
            def = max;
        } else if (def < 1) {
            def = 1;
        }
        mSeekBar.setMax(max / 1 - 1);
        mSeekBar.setProgress(def / 1 - 1);

        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.addView(mSeekBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title shows the threshold at creation time and is not updated while the bar moves.
        builder.setTitle("Detect Threshold: " + def);
        builder.setView(mLinearLayout);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface arg0, int arg1) {
                mObjectRemoverTask.setDetectThres((mSeekBar.getProgress() + 1) * 1);
                mPref.edit()
                .putInt("detect_thres", mObjectRemoverTask.getDetectThres()).commit();
                if (!mObjectRemoverTask.isRenderThreadLocked()) {
                    mObjectRemoverTask.dispatchDetectAndRenderThread(
                            mRenderFiles.toArray(new String[0]));
                    bSaved = false;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            public void onDismiss(DialogInterface arg0) {
                mSeekBar.setProgress(mObjectRemoverTask.getDetectThres() / 1 - 1);
            }
        });
        return dialog;
    }

    /**
     * Builds a plain message dialog with a single OK button and no action.
     */
    private AlertDialog createDistTimeDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        return builder.create();
    }

    public void finish() {

        super.finish();
    }

    /**
     * Outline view for one detected rectangle. It keeps the rectangle in image coordinates for
     * rendering and in view coordinates for hit-testing and drawing. The view rectangle is placed
     * as if the image were scaled to fit the view and centered in it.
     */
    private class ObjectRectView extends View {
        public ObjectRectView(Context context, Rect rect_on_image, boolean bSelected,
                int image_width, int image_height, int view_width, int view_height) {
            super(context);
            CameraLog.v(TAG, "[image] w:" + image_width + " h:" + image_height
                    + " [view] w:" + view_width + " h" + view_height);
            CameraLog.v(TAG, "[rect before] l:" + rect_on_image.left + " t:" + rect_on_image.top
                    + " r:" + rect_on_image.right + " b:" + rect_on_image.bottom);
            // consider image aspect and view aspect
            float f_image_aspect = (float)image_width / (float)image_height;
            float f_view_aspect = (float)view_width / (float)view_height;
            mRectOnImage = rect_on_image;
            // When the view is wider than the image, the heights match and the image is centered
            // horizontally. For a 640x480 image in a 1080x600 view, the fitted width is 800 and
            // the offset is 140, so image x 320 maps to 320*800/640+140 = 540.
            if (f_image_aspect < f_view_aspect) {
                int pseudo_view_width = (view_height * image_width) / image_height;
                CameraLog.v(TAG, "pseudo_view_width: " + pseudo_view_width
                        + " H-offset:" + ((view_width - pseudo_view_width) / 2));
                mRectOnView = new Rect(
                        (mRectOnImage.left * pseudo_view_width) / image_width
                        + (view_width - pseudo_view_width) / 2,
                        (mRectOnImage.top * view_height) / image_height,
                        (mRectOnImage.right * pseudo_view_width) / image_width
                        + (view_width - pseudo_view_width) / 2,
                        (mRectOnImage.bottom * view_height) / image_height
                        );
            } else {
                // When the view is taller or equal, the widths match and the image is centered
                // vertically. For a 640x480 image in a 1080x1920 view, the fitted height is 810
                // and the offset is 555.
                int pseudo_view_height = (view_width * image_height) / image_width;
                CameraLog.v(TAG, "pseudo_view_height: " + pseudo_view_height
                        + " V-offset:" + ((view_height - pseudo_view_height) / 2));
                mRectOnView = new Rect(
                        (mRectOnImage.left * view_width) / image_width,
                        (mRectOnImage.top * pseudo_view_height) / image_height
                        + (view_height - pseudo_view_height) / 2,
                        (mRectOnImage.right * view_width) / image_width,
                        (mRectOnImage.bottom * pseudo_view_height) / image_height
                        + (view_height - pseudo_view_height) / 2
                        );
            }
            CameraLog.v(TAG, "[rect after ] l:" + mRectOnView.left
                    + " t:" + mRectOnView.top + " r:" + mRectOnView.right
                    + " b:" + mRectOnView.bottom);
            this.bSelected = bSelected;
            // The outline path is built once here, so a later change in view size does not move
            // it.
            mPath.addRect(new RectF(mRectOnView), Path.Direction.CW);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bSelected) {
                CameraLog.v(TAG, "ObjectRectView selected!");
                mPaint.setStrokeWidth(4.0f);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.YELLOW);
            } else {
                CameraLog.v(TAG, "ObjectRectView unselected!");
                mPaint.setStrokeWidth(1.5f);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.LTGRAY);
                mPaint.setAlpha(60);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public void setSelected(boolean bSelected) {
            this.bSelected = bSelected;
        }

        /**
         * Flips the flag read by the touch handler, onDraw and RenderInfo, and returns the new
         * state.
         */
        public boolean togleSelection() {
            bSelected = !bSelected;
            requestLayout();
            return bSelected;
        }

        @Override
        public boolean isSelected() {
            return bSelected;
        }

        public Rect getRectOnImage() {
            return mRectOnImage;
        }

        public Rect getRectOnView() {
            return mRectOnView;
        }

        private Rect mRectOnImage;
        private Rect mRectOnView;
        private boolean bSelected;
        private Path mPath = new Path();
        private Paint mPaint = new Paint();
    }

    /**
     * Runs one native PhotoClearJNI instance through detection and rendering. Each step runs on a
     * new thread and posts a status message to mHandler. mHandler was created in the constructor
     * on the main thread, so all UI updates happen there. bRenderThreadLocked allows one render at
     * a time, and bDetectFinished holds renders back until the rectangles exist.
     */
    private class ObjectRemoverTask {

        private static final int DETECT_FINISHED = 100;
        private static final int RENDER_FINISHED = 200;
        private Rect[] mAllObjectRects;
        private Rect[] mExclusionRects;
        private String[] mInputFiles;
        private PhotoClearJNI mMorphoPhotoClearJNI;
        private int mWidth;
        private int mHeight;
        private boolean bRenderThreadLocked;
        private ImageView mImageView;
        private PhotoClearJNI.Pass mProcessPath;
        private String mFormat;
        private int iDetectThres;
        private int[] mMaskArgb;
        private int mMaskWidth;
        private int mMaskHeight;
        private long mTaskRenderTime = 0;

        private boolean bDetectFinished;

        ObjectRemoverTask(int image_width, int image_height, String format,
                ImageView imageview, int process_path, int detect_thres) {
            CameraLog.v(TAG, PhotoClearJNI.getVersion());
            bDetectFinished = false;
            mWidth = image_width;
            mHeight = image_height;
            bRenderThreadLocked = false;
            mImageView = imageview;
            iDetectThres = detect_thres;
            // An odd process_path selects Pass.ONE, and an even one, 0 included, selects Pass.TWO.
            // A value of 3 gives ONE.
            mProcessPath = ((process_path & 0x01) == 0x01)
                    ? PhotoClearJNI.Pass.ONE : PhotoClearJNI.Pass.TWO;
            mFormat = format;
            mMaskArgb = null;
            mMaskWidth = 0;
            mMaskHeight = 0;
        }

        /**
         * Worker-thread detection. Any earlier native instance is finished before a new one is
         * created, so a repeated detection with a new threshold starts fresh. The initialize
         * result is only logged.
         */
        Runnable detectAndRender = new Runnable() {

            public void run() {
                if (mMorphoPhotoClearJNI != null) {
                    mMorphoPhotoClearJNI.finish();
                    mMorphoPhotoClearJNI = null;
                }
                mMorphoPhotoClearJNI = new PhotoClearJNI();

                CameraLog.v("Morph", "mWidth: " + mWidth + "mHeight: "
                        + mHeight + "mFormat: " + mFormat
                        + "MAX_INPUT_IMAGE_NUM: " + MAX_INPUT_IMAGE_NUM
                        + "mProcessPath: " + String.valueOf(mProcessPath)
                        + "iDetectThres: " + iDetectThres);

                int ret = mMorphoPhotoClearJNI.initialize(mWidth, mHeight, mFormat,
                    	MAX_INPUT_IMAGE_NUM, mProcessPath);
                CameraLog.v(TAG, "PhotoClear initialize() ret = " + ret);
                mMorphoPhotoClearJNI.setDetectThreshold(iDetectThres);
                CameraLog.v("StrobePlayApp", "iDetectThres: " + iDetectThres);

                CameraLog.v("Morph", "mWidth: " + "mInputFiles: " + mInputFiles.length);
                // Half the file count is passed along with the files, so 15 files pass 7.
                mAllObjectRects = mMorphoPhotoClearJNI.detect(
                        mInputFiles, (mInputFiles.length) / 2);

                // A null result becomes an empty array, so the handler loop and the following
                // render always get an array.
                if (mAllObjectRects == null) {
                    mAllObjectRects = new Rect[0];
                }
                CameraLog.v("Morph", "mAllObjectRects: " + mAllObjectRects.length);
                Message msg = mHandler.obtainMessage();
                Bundle info = new Bundle();
                info.putInt("status", DETECT_FINISHED);
                msg.setData(info);
                mHandler.sendMessage(msg);
            }
        };

        /**
         * Worker-thread render. It writes the JPEG with the current rectangles or mask, then
         * decodes it for display. mBitmapStrobe is read in afterRender only after the message
         * posted here arrives.
         */
        Runnable render = new Runnable() {

            public void run() {
                CameraLog.v("StrobePlayApp", "outputJpegPath: " + mOutputJpegPath);
                mMorphoPhotoClearJNI.render(mExclusionRects, mOutputJpegPath,
                        mMaskArgb, mMaskWidth, mMaskHeight);

                Options opts = new Options();
                // The sample size is the pixel count divided by 2^20, in integer math. 640x480
                // gives 0, which the decoder treats as 1, so the image decodes at full size.
                // 4000x3000 gives 11, which the decoder rounds down to 8.
                opts.inSampleSize = mWidth * mHeight / (1024 * 1024);
                mBitmapStrobe = BitmapFactory.decodeFile(mOutputJpegPath, opts);

                Message msg = mHandler.obtainMessage();
                Bundle info = new Bundle();
                info.putInt("status", RENDER_FINISHED);
                msg.setData(info);
                mHandler.sendMessage(msg);
            }
        };

        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.getData().getInt("status")) {
                    // mObjectRects was cleared when detection was dispatched, so the overlays are
                    // rebuilt only from this detection's rectangles. They are sized against the
                    // image view's current width and height.
                    case DETECT_FINISHED:

                        for (Rect rect : mAllObjectRects) {
                            mObjectRects.add(new ObjectRectView(mContext, rect, true,
                                    mWidth, mHeight, mImageView.getWidth(), mImageView.getHeight()));
                        }
                        mFrameLayoutRects.removeAllViews();
                        for (ObjectRectView obj_rect_view : mObjectRects) {
                            mFrameLayoutRects.addView(obj_rect_view);
                        }
                        // Must be set before the dispatch below, because dispatchRenderThread
                        // starts a render thread only when detection has finished.
                        bDetectFinished = true;
                        dispatchRenderThread(mAllObjectRects);
                        break;
                    case RENDER_FINISHED:
                        afterRender();
                        // The lock is cleared only after afterRender has shown the new bitmap. If
                        // the activity was destroyed in the meantime, the release deferred from
                        // onDestroy happens here.
                        bRenderThreadLocked = false;
                        if (isDestroyed()) {
                            release();
                        }
                        break;

                }
            }
        };

        public boolean isRenderThreadLocked() {
            return bRenderThreadLocked;
        }

        /**
         * Finishes the native instance at once when no detection or render runs, else when the
         * running render ends.
         */
        public void release() {
            if (bDetectFinished && !bRenderThreadLocked && mMorphoPhotoClearJNI != null) {
                mMorphoPhotoClearJNI.finish();
            }
        }

        /**
         * Starts a full detection on the given files. This method does not check
         * bRenderThreadLocked itself. The threshold dialog checks it before calling.
         */
        public void dispatchDetectAndRenderThread(String[] input_files) {
            mObjectRects.clear();
            bDetectFinished = false;
            if (!mProgressDialog.isShowing()) {
                ProgressDialogHandler.show(mProgressDialog,
                        getString(R.string.text_rendering_message));
            }
            mInputFiles = input_files;
            // The render time is measured from here, so it includes detection as well as the first
            // render.
            mTaskRenderTime = System.currentTimeMillis();
            new Thread(detectAndRender).start();
        }

        public int getDetectThres() {
            return iDetectThres;
        }

        /**
         * Values outside 1..64 are ignored, and the previous threshold stays.
         */
        public void setDetectThres(int thres) {
            if (thres >= 1 && thres <= 64) {
                iDetectThres = thres;
            }
        }

        /**
         * Turns the stored pass back into the 1 or 2 that onStart compares with the intent value.
         */
        public int getProcessPath() {
            return (mProcessPath == PhotoClearJNI.Pass.ONE) ? 1 : 2;
        }

        /**
         * Rectangle-only render with no mask, used by the rectangle touch handler and after
         * detection.
         */
        public void dispatchRenderThread(Rect[] exclusion_rects) {
            dispatchRenderThread(exclusion_rects, null, 0, 0);
        }

        /**
         * Mask-only render with null rectangles, used by the mask touch handler.
         */
        public void dispatchRenderThread(int[] maskArgb, int maskWidth, int maskHeight) {
            dispatchRenderThread(null, maskArgb, maskWidth, maskHeight);
        }

        /**
         * A request that arrives while a render runs is dropped rather than queued. The four
         * arguments are stored in fields that the render runnable reads, and a render thread
         * starts only once detection has finished.
         */
        public void dispatchRenderThread(Rect[] exclusion_rects,
                int[] maskArgb, int maskWidth, int maskHeight) {
            if (!bRenderThreadLocked) {
                bRenderThreadLocked = true;
                mExclusionRects = exclusion_rects;
                mMaskArgb = maskArgb;
                mMaskWidth = maskWidth;
                mMaskHeight = maskHeight;
                if (bDetectFinished) {
                    if (!mProgressDialog.isShowing()) {
                        ProgressDialogHandler.show(mProgressDialog,
                                getString(R.string.text_rendering_message));
                    }
                    new Thread(render).start();
                }
            }
        }

        /**
         * a callback after render.
         */
        private void afterRender() {
            // Elapsed time since detection was dispatched. mRenderTime keeps only the first of
            // these.
            mTaskRenderTime = System.currentTimeMillis() - mTaskRenderTime;
            if (mRenderTime == 0) {
                mRenderTime = mTaskRenderTime;
            }
            // The live stroke is cleared so it no longer shows over the new image. Strokes already
            // registered stay and are included in later mask renders.
            mMaskView.clearCurrentPath();
            mImageView.setImageBitmap(mBitmapStrobe);
            mImageView.invalidate();
            // Keeps the rectangle overlay drawn above the newly set image.
            mFrameLayoutRects.bringToFront();
            mFrameLayoutRects.invalidate();

            Calendar calender = Calendar.getInstance();
            // Builds a folder name of the form year.month.day_hour.minute.second/ with zero
            // padding. One is added to the month because Calendar months start at 0.
            mDirName = String.format("%04d.%02d.%02d_%02d.%02d.%02d/",
                    calender.get(Calendar.YEAR),
                    calender.get(Calendar.MONTH) + 1,
                    calender.get(Calendar.DAY_OF_MONTH),
                    calender.get(Calendar.HOUR_OF_DAY),
                    calender.get(Calendar.MINUTE),
                    calender.get(Calendar.SECOND)
                    );
            // dismiss render dialog
            if (mProgressDialog.isShowing()) {
                Log.d(TAG, "kpalmer, mProgressDialog is showing.");
                ProgressDialogHandler.dismiss(mProgressDialog);
            } else {
                Log.d(TAG, "kpalmer, mProgressDialog is NOT showing.");
            }
        }
    }

    /**
     * Snapshot of the frame size, the input file list, the rectangle views and any extra text
     * lines, written out as a plain text file by save. The lists are copied into arrays, but the
     * views are shared, so their selection is read at save time.
     */
    private class RenderInfo {
        private String[] input_files;
        private ObjectRectView[] objectRects;
        private String[] aditional_info;
        private int width;
        private int height;

        RenderInfo(int width, int height, List<String> input_files,
                List<ObjectRectView> objectRects, String... additional_info) {
            this.input_files = input_files.toArray(new String[0]);
            this.objectRects = objectRects.toArray(new ObjectRectView[0]);
            this.aditional_info = additional_info;
            this.width = width;
            this.height = height;
        }

        /**
         * Writes the size line, each input path, an exclude line for each unselected rectangle in
         * image coordinates, and the extra lines. A .txt extension is added when it is missing. A
         * close failure in finally replaces an earlier true result with false.
         */
        public boolean save(String dir, String filename) {
            File savefile = new File(dir);
            String substance;
            CameraLog.v("MorDump", "saving info.txt to " + dir + File.separator + filename);
            FileWriter mFileWriter = null;
            try {
                if (!savefile.exists()) {
                    savefile.mkdirs();
                }
                if (!filename.endsWith(".txt") && !filename.endsWith(".TXT")) {
                    if (!filename.endsWith(".")) {
                        filename = filename.concat(".");
                    }
                    filename = filename.concat("txt");
                }
                File f = new File(savefile, filename);
                if (!f.exists()) {
                    f.createNewFile();
                }
                mFileWriter = new FileWriter(f);
                substance = String.format("%dx%d\n", width, height);
                mFileWriter.write(substance);

                for (String input_file : input_files) {
                    substance = String.format("%s\n", input_file);
                    mFileWriter.write(substance);
                }
                for (ObjectRectView rect : objectRects) {
                    if (!rect.isSelected()) {
                        substance = String.format("exclude l:%d t:%d r:%d b:%d\n",
                                rect.getRectOnImage().left, rect.getRectOnImage().top,
                                rect.getRectOnImage().right, rect.getRectOnImage().bottom);
                        mFileWriter.write(substance);
                    }
                }
                for (String info_substance : aditional_info) {
                    substance = String.format("%s\n",
                            info_substance);
                    mFileWriter.write(substance);
                }
                return true;
            } catch (FileNotFoundException e1) {
                return false;
            } catch (IOException e2) {
                return false;
            } finally {
                if (mFileWriter != null) {
                    try {
                        mFileWriter.close();
                    } catch (Throwable e) {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Overlay on which mask strokes are drawn in view coordinates. Finished strokes are kept as
     * paths and redrawn into a bitmap one eighth of the image size in each direction, which
     * becomes the mask for a render.
     */
    private class MaskView extends View {

        private ArrayList<Path> mMaskPaths;
        private Path mDrawingMaskPath;
        private Paint mMaskPaint;
        private Bitmap mMaskBitmap;

        private void constructCommon(int image_width, int image_height) {
            mMaskPaths = new ArrayList<Path>();
            mDrawingMaskPath = new Path();
            mMaskPaint = new Paint();
            // Strokes are translucent red, 40 units wide, with round caps and joins, and use the
            // DST_ATOP transfer mode both on screen and in the mask bitmap.
            mMaskPaint.setColor(Color.argb(150, 150, 0, 0));
            mMaskPaint.setStyle(Paint.Style.STROKE);
            mMaskPaint.setStrokeWidth(40);
            mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
            mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
            mMaskPaint.setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            // A 640x480 image gives an 80x60 mask bitmap. The integer division truncates, so 1000
            // pixels becomes 125.
            mMaskBitmap = Bitmap.createBitmap(image_width / 8, image_height / 8, Bitmap.Config.ARGB_8888);
        }

        public MaskView(Context context, int image_width, int image_height) {
            super(context);
            constructCommon(image_width, image_height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mDrawingMaskPath, mMaskPaint);
        }

        public Path getMaskPath() {
            return mDrawingMaskPath;
        }

        /**
         * Stores a copy, because the live path is reset by clearCurrentPath after each render and
         * the stroke would otherwise be lost.
         */
        public void registerPathToMask(Path path) {
            Path copy_of_path = new Path();
            copy_of_path.addPath(path);
            mMaskPaths.add(copy_of_path);
        }

        /**
         * Redraws every stored stroke into the mask bitmap with a view-to-bitmap transform and
         * returns the same bitmap object on each call. For an 80x60 mask in a 1080x600 view, the
         * scale is 60/600 = 0.1 and offsetX is -(108-80)/2 = -14. View x 140 then maps to 0, and
         * the 40-unit stroke covers 4 mask pixels.
         */
        public Bitmap getMaskBitmap() {

            Canvas canvas = new Canvas(mMaskBitmap);
            Matrix matrix = new Matrix();

            float f_view_width = getWidth();
            float f_view_height = getHeight();

            float f_image_width = canvas.getWidth();
            float f_image_height = canvas.getHeight();

            float f_view_aspect = f_view_width / f_view_height;
            float f_image_aspect = f_image_width / f_image_height;

            CameraLog.v(TAG, "[MaskView.getMaskBitmap()] image w:" + f_image_width
                    + ", h:" + f_image_height);
            CameraLog.v(TAG, "[MaskView.getMaskBitmap()] view  w:" + f_view_width
                    + ", h:" + f_view_height);

            //
            // calculate scale and translation from view to mask bitmap
            //
            float view_scale = 1.0f;

            float offsetX; // offset of the image area inside the view
            float offsetY;

            if (f_view_aspect > f_image_aspect) {
                // view is wider than image: match heights, center horizontally
                view_scale = f_image_height / f_view_height;
                offsetX = -((f_view_width * view_scale) - f_image_width) / 2.0f;
                offsetY = 0.0f;
            } else { // (f_view_aspect <= f_image_aspect)
                // view is taller than image: match widths, center vertically
                view_scale = f_image_width / f_view_width;
                offsetX = 0.0f;
                offsetY = -((f_view_height * view_scale) - f_image_height) / 2.0f;
            }

            CameraLog.v(TAG, "[MaskView] scale:" + view_scale);

            matrix.postScale(view_scale, view_scale);
            matrix.postTranslate(offsetX, offsetY);
            canvas.setMatrix(matrix);

            // The bitmap is erased before redrawing, so the result holds exactly the stored
            // strokes and nothing from an earlier call.
            mMaskBitmap.eraseColor(Color.TRANSPARENT);
            for (Path path : mMaskPaths) {
                canvas.drawPath(path, mMaskPaint);
            }

            return mMaskBitmap;
        }

        public void clearCurrentPath() {
            mDrawingMaskPath.reset();
        }

        /**
         * Unlike clearCurrentPath, this also drops every stored stroke and blanks the bitmap, so
         * the next mask starts empty.
         */
        public void clearMask() {
            clearCurrentPath();
            mMaskPaths.clear();
            mMaskBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    /**
     * Asks the media scanner to index one file as image/jpeg. It connects at construction, scans
     * once connected, and disconnects when the scan completes.
     */
    private class SingleMediaScanner implements MediaScannerConnectionClient {

        private MediaScannerConnection mConnection;
        private File mFile;

        SingleMediaScanner(Context context, File mf) {
            mFile = mf;
            mConnection = new MediaScannerConnection(context, this);
            mConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mFile.getAbsolutePath(), "image/jpeg");
        }

        public void onScanCompleted(String path, Uri uri) {
            mConnection.disconnect();
        }
    }

}
