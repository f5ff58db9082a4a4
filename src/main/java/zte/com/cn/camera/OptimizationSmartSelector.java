/*
 * Shows a burst of captured images so the user can browse them, mark which to keep, and then keep
 * all of them, keep only the marked ones, or delete every one. The intent supplies file paths,
 * rotations and a best index, and that image starts marked and shown. A full-size flipper decodes
 * images on demand at one quarter scale, while a background thread fills a one-row thumbnail grid
 * at one eighth scale. Both views share the current index mCurrent, and MainHandler keeps them in
 * step on the UI thread through UPDATE_FLIPPER and UPDATE_GRIDVIEW messages. onDestroy stops the
 * thumbnail thread and recycles every cached bitmap.
 */
package zte.com.cn.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.camera.ui.OneRowGridView;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

public class OptimizationSmartSelector extends Activity {

    /*
     * Key value of the intent for starting this module.
     */
    public static final String START_SMART_SELECTOR = "zte.com.cn.camera.OptimizationSmartSelector";
    /**
     * Intent extra keys read in onCreate: a string list of image paths, the index of the image to
     * show and mark first, and an integer list of per-image rotations in degrees that lines up
     * with the paths by index.
     */
    public static final String KEY_IMAGE_FILE_PATHS = "image_file_paths";
    public static final String KEY_BEST_IMAGE_INDEX = "best_image_index";
    public static final String KEY_IMAGE_ORIENTATIONS = "image_orientations";

    /*
     * Class TAG for debug.
     */
    public static final String TAG = "smart_selector";
    /**
     * Suffix added to TAG for the lifecycle and getView log lines.
     */
    private static final String PREVIEW = ", basic preview";

    /**
     * Length in milliseconds of each slide-and-fade animator built in
     * initializeViewFlipperAnimator.
     */
    private static final int ANIMATOR_DURATION = 500;
    private static final int BACKGROUND_COLOR = 0xff0099ff;

    /**
     * Message codes handled by MainHandler: UPDATE_FLIPPER jumps the flipper to mCurrent, and
     * UPDATE_GRIDVIEW refreshes the grid and scrolls it toward mCurrent.
     */
    public static final int UPDATE_FLIPPER = 0;
    public static final int UPDATE_GRIDVIEW = 1;

    /* File paths of the captured images. */
    private ArrayList<String> mImageFilePaths;
    /**
     * Rotation for each image, read by index alongside mImageFilePaths when decoding at either
     * size.
     */
    private ArrayList<Integer> mImageOrientations;
    /**
     * Only its preferred config is used; each decode copies that config into fresh options.
     */
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private HorizontalScrollView mScrollView;
    private AdapterViewFlipper mViewFlipper;
    private GestureDetector mGestureDetector;
    private Button mSaveALL;
    private Button mSaveMarked;
    private Button mRetake;
    private GridView mGridView;
    private Handler mHandler;
    private FlipperAdapter mFlipperAdapter;
    private GridAdapter mGridAdapter;
    private ObjectAnimator mRightToLeftAnimation_Out;
    private ObjectAnimator mRightToLeftAnimation_In;
    private ObjectAnimator mLeftToRightAnimation_Out;
    private ObjectAnimator mLeftToRightAnimation_In;

    /**
     * Index of the image shown first and marked from the start; it is 0 when the intent omits it.
     */
    private int mBestOne = 0;
    /**
     * Index of the image shown in the flipper and highlighted in the grid; a fling, a grid tap and
     * the flipper checkbox all act on it.
     */
    private int mCurrent;
    /**
     * Number of images; it is replaced by the path count when the intent action matches, and it
     * sizes mCheckMarked.
     */
    private int mCount = 10;
    /**
     * Horizontal scroll computed by updateScrollView and read later by the runnable it posts.
     */
    private int mDeltaDistance;
    /**
     * Grid column width in pixels, derived from 88 dp; it is also the step used to find a
     * thumbnail's x offset.
     */
    private int mGridItemWidth = Util.dpToPixel(88);
    /**
     * Padding in pixels on every side of a grid cell; the highlight background shows through it.
     */
    private int mGridItemPadding = 3;
    /**
     * One keep flag per image, indexed like mImageFilePaths; Save marked deletes the images whose
     * flag is off.
     */
    private boolean[] mCheckMarked;
    /**
     * The bitmap that FlipperAdapter.getView decoded most recently.
     */
    private Bitmap mLastFlipperBitmap;
    /**
     * Thumbnails by index; they are appended only on the UI thread, so the list's size is how many
     * cells the grid can show.
     */
    private ArrayList<Bitmap> mCacheGrid = new ArrayList<Bitmap>(); // to cache bitmap
    /**
     * Full-view bitmaps by index; a null slot means that image is not decoded yet.
     */
    private ArrayList<Bitmap> mCacheFlipper = new ArrayList<Bitmap>(); // to cache bitmap
    /**
     * Read by the thumbnail thread before each decode; onDestroy sets it and onResume clears it.
     */
    private boolean mDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_smart_selector);

        CameraLog.v(TAG + PREVIEW, "onCreate.");

        Intent intent = getIntent();
        // Extras are read only when the intent carries START_SMART_SELECTOR as its action.
        if (START_SMART_SELECTOR.equals(intent.getAction())) {
            mImageFilePaths = intent.getStringArrayListExtra(KEY_IMAGE_FILE_PATHS);
            mImageOrientations = intent.getIntegerArrayListExtra(KEY_IMAGE_ORIENTATIONS);
            mBestOne = intent.getIntExtra(KEY_BEST_IMAGE_INDEX, 0);
            // mCount follows the list so that mCheckMarked and the fling bounds match it.
            mCount = mImageFilePaths.size();
        }
        mScrollView = (HorizontalScrollView) findViewById(R.id.ss_scroll_view);

        // RGB_565 stores two bytes per pixel with no alpha, which is half the memory of ARGB_8888.
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Init the check.
        mCheckMarked = new boolean[mCount];
        for (int i = 0; i < mCount; i++) {
            mCheckMarked[i] = false;
        }
        // The handler must exist before initializeFlipper, which queues UPDATE_FLIPPER at once;
        // because it is created here on the UI thread, it handles its messages there.
        mHandler = new MainHandler();

        // The flipper and the grid both open on the best image, which starts marked.
        mCurrent = mBestOne;
        mCheckMarked[mBestOne] = true;

        // The buttons are wired first but stay unclickable until the thumbnail thread queues its
        // first refresh.
        initializeButtons();
        initializeViewFlipperAnimator();
        initializeFlipper();
        initializeGridView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stop flag when the activity comes to the foreground.
        mDestroyed = false;
        CameraLog.v(TAG + PREVIEW, "onResume.");
    }

    /**
     * Wires the three exit buttons; each one finishes the activity, and they differ only in what
     * they delete first.
     */
    private void initializeButtons() {
        mSaveALL = (Button) findViewById(R.id.ss_save_all);
        mSaveALL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save all keeps every image, so it only closes the screen.
                finish();
            }
        });
        mSaveALL.setClickable(false);
        mSaveMarked = (Button) findViewById(R.id.ss_save_marked);
        mSaveMarked.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageFilePaths != null) {
                    // Deletes each image whose mark is off and keeps the marked ones.
                    deleteUnselectedImages();
                }
                finish();
            }
        });
        mSaveMarked.setClickable(false);

        mRetake = (Button) findViewById(R.id.ss_retake);
        mRetake.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageFilePaths != null) {
                    // Retake discards the whole burst before closing.
                    deleteAllImages();
                }
                finish();
            }
        });
        mRetake.setClickable(false);
    }

    /**
     * Attaches the flipper to the image paths and routes its touches through a gesture detector
     * that pages on flings.
     */
    private void initializeFlipper() {
        mViewFlipper = (AdapterViewFlipper) findViewById(R.id.ss_flipper);
        mFlipperAdapter = new FlipperAdapter(this, mImageFilePaths);
        mViewFlipper.setAdapter(mFlipperAdapter);
        mViewFlipper.setLongClickable(true);
        mViewFlipper.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mGestureDetector is assigned just below, before any touch can reach this
                // listener.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // The message is queued, so the jump to the best image runs after onCreate finishes and
        // the grid exists.
        mHandler.sendEmptyMessage(UPDATE_FLIPPER);
        mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                // A finger moving left (start x greater than end x) pages forward, and nothing
                // happens at the last index, so paging never wraps; for example, with 5 images and
                // mCurrent at 4, a leftward fling changes nothing.
                if ((e1.getX() > e2.getX())
                        && (OptimizationSmartSelector.this.mCurrent < OptimizationSmartSelector.this.mCount - 1)) {

                    // Slide-to-left pair: the old view leaves toward -width while the new one
                    // enters from +width.
                    OptimizationSmartSelector.this.mViewFlipper.setInAnimation(OptimizationSmartSelector.this.mRightToLeftAnimation_In);
                    OptimizationSmartSelector.this.mViewFlipper.setOutAnimation(OptimizationSmartSelector.this.mRightToLeftAnimation_Out);
                    OptimizationSmartSelector.this.mViewFlipper.showNext();

                    OptimizationSmartSelector.this.mCurrent++;
                    OptimizationSmartSelector.this.mCurrent = OptimizationSmartSelector.this.mCurrent % OptimizationSmartSelector.this.mCount;
                    // Refreshes the grid highlight and scrolls the strip so that the new current
                    // thumbnail is visible.
                    OptimizationSmartSelector.this.mHandler.sendEmptyMessage(OptimizationSmartSelector.UPDATE_GRIDVIEW);
                    result = true;
                } else {
                    // A finger moving right pages back, stopping at index 0.
                    if ((e1.getX() < e2.getX()) && (OptimizationSmartSelector.this.mCurrent > 0)) {

                        // Slide-to-right pair, the mirror of the forward case.
                        OptimizationSmartSelector.this.mViewFlipper.setInAnimation(OptimizationSmartSelector.this.mLeftToRightAnimation_In);
                        OptimizationSmartSelector.this.mViewFlipper.setOutAnimation(OptimizationSmartSelector.this.mLeftToRightAnimation_Out);
                        OptimizationSmartSelector.this.mViewFlipper.showPrevious();

                        OptimizationSmartSelector.this.mCurrent--;
                        OptimizationSmartSelector.this.mCurrent = (OptimizationSmartSelector.this.mCurrent + OptimizationSmartSelector.this.mCount)
                                % OptimizationSmartSelector.this.mCount;
                        OptimizationSmartSelector.this.mHandler.sendEmptyMessage(OptimizationSmartSelector.UPDATE_GRIDVIEW);
                        result = true;
                    }
                }

                // False when the fling hit either end or had no horizontal movement.
                return result;
            }
        });
    }

    /**
     * Builds four animators that shift by the full screen width and fade over ANIMATOR_DURATION.
     * The in-animators run from an off-screen edge to 0 with alpha 0 to 1, and the out-animators
     * run from 0 to the opposite edge with alpha 1 to 0. For example, on a 1080-pixel screen a
     * forward page moves the old view from 0 to -1080 and the new one from 1080 to 0.
     */
    private void initializeViewFlipperAnimator() {
        float width = getScreenWidth();
        PropertyValuesHolder alphaOut = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f);
        PropertyValuesHolder alphaIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
        PropertyValuesHolder tranlateToRight_Out = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f, width);
        PropertyValuesHolder tranlateToRight_In = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -width, 0.0f);
        PropertyValuesHolder tranlateToLeft_Out = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f, -width);
        PropertyValuesHolder tranlateToLeft_In = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, width, 0.0f);

        // The same two alpha holders are shared by both pairs of animators.
        this.mLeftToRightAnimation_Out = ObjectAnimator.ofPropertyValuesHolder(OptimizationSmartSelector.this.mViewFlipper, tranlateToRight_Out, alphaOut);
        this.mLeftToRightAnimation_Out.setDuration(ANIMATOR_DURATION);
        this.mLeftToRightAnimation_In = ObjectAnimator.ofPropertyValuesHolder(OptimizationSmartSelector.this.mViewFlipper, tranlateToRight_In, alphaIn);
        this.mLeftToRightAnimation_In.setDuration(ANIMATOR_DURATION);

        this.mRightToLeftAnimation_Out = ObjectAnimator.ofPropertyValuesHolder(this.mViewFlipper, tranlateToLeft_Out, alphaOut);
        this.mRightToLeftAnimation_Out.setDuration(ANIMATOR_DURATION);
        this.mRightToLeftAnimation_In = ObjectAnimator.ofPropertyValuesHolder(this.mViewFlipper, tranlateToLeft_In, alphaIn);
        this.mRightToLeftAnimation_In.setDuration(ANIMATOR_DURATION);
    }

    /**
     * Sets up the thumbnail strip as one row with one column per image, starts the thumbnail
     * decoding thread and makes taps select an image.
     */
    private void initializeGridView() {
        mGridView = (OneRowGridView) findViewById(R.id.ss_grid_view);

        mGridAdapter = new GridAdapter(this);
        mGridView.setAdapter(mGridAdapter);
        // One column per image keeps every thumbnail on a single row, which the enclosing
        // horizontal scroll view pans.
        mGridView.setNumColumns(mCount);
        mGridView.setColumnWidth(mGridItemWidth);
        mGridView.setHorizontalSpacing(1);
        mGridView.setPadding(0, 0, 1, 0);

        // Decode the thumbnails in the background and refresh the grid every few images.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starting from an empty cache keeps each index in mCacheGrid equal to its image
                // index.
                mCacheGrid.clear();
                for (int i = 0; i < OptimizationSmartSelector.this.mImageFilePaths.size(); i++) {
                    // Destroying the screen ends the loop; a pause lets it run on, so the grid is
                    // complete when the user comes back.
                    if (!mDestroyed) {
                        // Sample size 8 keeps one pixel in 8 along each side, so a 4000x3000 photo
                        // decodes to about 500x375, or 375,000 bytes in RGB_565.
                        Bitmap bmp = decodeSampledBitmapFromFile(OptimizationSmartSelector.this.mImageFilePaths.get(i), 8);

						// Thumbnails are rotated before caching so that the grid shows them
						// upright.
						bmp = checkAndRotateBitmap(bmp,
								OptimizationSmartSelector.this.mImageOrientations.get(i));

                        // The grid's adapter reads mCacheGrid on the UI thread, so it grows there.
                        final Bitmap thumb = bmp;
                        // The add is posted to the handler's queue, so it runs before any refresh
                        // message this loop sends afterwards.
                        OptimizationSmartSelector.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                OptimizationSmartSelector.this.mCacheGrid.add(thumb);
                            }
                        });
                        // Refreshes the grid on the first image, on every fifth image after it and
                        // on the last one; with 12 images that is i = 0, 5, 10 and 11.
                        if ((i % 5 == 0) || (i == OptimizationSmartSelector.this.mImageFilePaths.size() - 1)) {
                            OptimizationSmartSelector.this.mHandler.sendEmptyMessage(OptimizationSmartSelector.UPDATE_GRIDVIEW);
                            // The exit buttons become usable once the first thumbnail is queued.
                            mSaveALL.setClickable(true);
                            mSaveMarked.setClickable(true);
                            mRetake.setClickable(true);
                        }
                    } else {
                        break;
                    }

                }
            }
        }).start();

        // Tapping a thumbnail makes it current, jumps the flipper to it and moves the grid
        // highlight; tapping the current one does nothing.
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (OptimizationSmartSelector.this.mCurrent != position) {
                    OptimizationSmartSelector.this.mCurrent = position;
                    OptimizationSmartSelector.this.mHandler.sendEmptyMessage(OptimizationSmartSelector.UPDATE_FLIPPER);
                    OptimizationSmartSelector.this.mHandler.sendEmptyMessage(OptimizationSmartSelector.UPDATE_GRIDVIEW);
                }
            }
        });
    }

    /**
     * Grid adapter over mCacheGrid, so cells appear only as thumbnails arrive; it also draws each
     * cell's mark and highlight and refreshes the Save marked label.
     */
    private class GridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private GridAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return OptimizationSmartSelector.this.mCacheGrid.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position whose thumbnail has not been added yet.
            return OptimizationSmartSelector.this.mCacheGrid.size() > position ? OptimizationSmartSelector.this.mCacheGrid.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.ss_imagebox, parent, false);
            }

            CameraLog.e(TAG + PREVIEW, "Grid getView, position = " + position);
            ImageView image = (ImageView) convertView.findViewById(R.id.ss_image);
            // A cell for a position without a thumbnail is returned as it was inflated or
            // recycled.
            if (OptimizationSmartSelector.this.mCacheGrid.size() > position) {
                image.setImageBitmap(OptimizationSmartSelector.this.mCacheGrid.get(position));
                // The image fills the column width minus the padding on both sides; at 88 dp on a
                // 2.0 density screen that is 176 - 6 = 170 pixels square.
                image.setLayoutParams(new FrameLayout.LayoutParams(OptimizationSmartSelector.this.mGridItemWidth
                        - OptimizationSmartSelector.this.mGridItemPadding * 2, OptimizationSmartSelector.this.mGridItemWidth
                        - OptimizationSmartSelector.this.mGridItemPadding * 2));

                image.setScaleType(ScaleType.FIT_XY);

                ImageView checkbox = (ImageView) convertView.findViewById(R.id.ss_checkbox);
                // Picks the mark drawable for the current theme; marked and unmarked cells use
                // different images.
                if (Config.isThemeZTELight()) {
                    checkbox.setImageResource(OptimizationSmartSelector.this.mCheckMarked[position] ? R.drawable.zte_thumbnail_green
                            : R.drawable.zte_thumbnail_free);
                } else {
                    checkbox.setImageResource(OptimizationSmartSelector.this.mCheckMarked[position] ? R.drawable.zte_thumbnail : R.drawable.zte_thumbnail_free);
                }
                checkbox.setLayoutParams(new FrameLayout.LayoutParams(30, 30));
                checkbox.setScaleType(ScaleType.FIT_XY);

                convertView.setPadding(OptimizationSmartSelector.this.mGridItemPadding, OptimizationSmartSelector.this.mGridItemPadding,
                        OptimizationSmartSelector.this.mGridItemPadding, OptimizationSmartSelector.this.mGridItemPadding);
                // Only the current image's cell gets the colored background, which shows as a
                // frame through the padding.
                if (OptimizationSmartSelector.this.mCurrent == position) {
                    convertView.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
                } else {
                    convertView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // Counts all marks each time a cell is bound, so the Save marked label always
                // shows the current total.
                int markedCount = 0;
                for (int i = 0; i < OptimizationSmartSelector.this.mCheckMarked.length; i++) {
                    if (OptimizationSmartSelector.this.mCheckMarked[i]) {
                        markedCount++;
                    }
                }

                OptimizationSmartSelector.this.mSaveMarked.setText(getString(R.string.ss_button_save_Marked, String.valueOf(markedCount)));
            }
            return convertView;
        }

    }

    /**
     * Flipper adapter that serves either drawable resource ids or file paths; this activity builds
     * it with the path list. Each view decodes its image once at quarter scale, caches it, and
     * shows a checkbox for the current image.
     */
    private class FlipperAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int[] mObjectResourceIds;
        private ArrayList<String> mObjectFilePaths;
        private boolean mIsIntObjects;

        private FlipperAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public FlipperAdapter(Context context, int[] data) {
            this(context);
            this.mObjectResourceIds = data;
            this.mIsIntObjects = true;
        }

        public FlipperAdapter(Context context, ArrayList<String> data) {
            this(context);
            this.mObjectFilePaths = data;
            this.mIsIntObjects = false;
        }

        @Override
        public int getCount() {
            // The count comes from the data list, so the flipper has every page even before any
            // thumbnail exists.
            return mIsIntObjects ? mObjectResourceIds.length : mObjectFilePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mIsIntObjects ? mObjectResourceIds[position] : mObjectFilePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.ss_preview_imagebox, parent, false);
            }
            CameraLog.e(TAG + PREVIEW, "Flipper getView, position = " + position);
            ImageView image = (ImageView) convertView.findViewById(R.id.ss_image);
            // mCacheFlipper is indexed by position; a position not decoded yet holds null and is
            // decoded at sample size 4.
            while (OptimizationSmartSelector.this.mCacheFlipper.size() <= position) {
                OptimizationSmartSelector.this.mCacheFlipper.add(null);
            }
            if (OptimizationSmartSelector.this.mCacheFlipper.get(position) == null) {
                // Sample size 4 keeps a quarter of each side and one sixteenth of the pixels; for
                // example, 4000x3000 becomes 1000x750.
                mLastFlipperBitmap = mIsIntObjects ? decodeSampledBitmapFromResource(getResources(), mObjectResourceIds[position], 4) : decodeSampledBitmapFromFile(mObjectFilePaths.get(position), 4);

                // Rotated the same way as the thumbnails before it is shown and cached.
                mLastFlipperBitmap = checkAndRotateBitmap(mLastFlipperBitmap, mImageOrientations.get(position));

                image.setImageBitmap(mLastFlipperBitmap);
                // Stored at its index so the next bind of this position skips decoding.
                OptimizationSmartSelector.this.mCacheFlipper.set(position, mLastFlipperBitmap);
            } else {
                image.setImageBitmap(OptimizationSmartSelector.this.mCacheFlipper.get(position));
            }

            ImageView checkbox = (ImageView) convertView.findViewById(R.id.ss_checkbox);
            if (Config.isThemeZTELight()) {
                checkbox.setImageResource(mCheckMarked[position] ? R.drawable.zte_grid_check_on_green
                        : R.drawable.zte_grid_check_off);
            } else {
                checkbox.setImageResource(mCheckMarked[position] ? R.drawable.zte_grid_check_on
                        : R.drawable.zte_grid_check_off);
            }
            // Toggles the mark of mCurrent rather than of position, so the checkbox acts on the
            // image being displayed.
            checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckMarked[mCurrent] = !mCheckMarked[mCurrent];
                    if (Config.isThemeZTELight()) {
                        ((ImageView) v).setImageResource(mCheckMarked[mCurrent] ? R.drawable.zte_grid_check_on_green
                            : R.drawable.zte_grid_check_off);
                    } else {
                        ((ImageView) v).setImageResource(mCheckMarked[mCurrent] ? R.drawable.zte_grid_check_on
                            :R.drawable.zte_grid_check_off);
                    }

                    // Redraws the grid so that its thumbnail mark and the Save marked count follow
                    // the change.
                    mHandler.sendEmptyMessage(UPDATE_GRIDVIEW);
                }
            });
            return convertView;
        }
    }

    /**
     * Jumps the flipper straight to mCurrent and rebinds its views; this runs at startup and after
     * a grid tap.
     */
    private void updateFlipper() {
        mViewFlipper.setDisplayedChild(mCurrent);
        mFlipperAdapter.notifyDataSetChanged();
    }

    private void updateGridView() {
        // Refresh the grid data.
        mGridAdapter.notifyDataSetChanged();
        // Scrolling follows each refresh so that the current thumbnail stays in view.
        updateScrollView();
    }

    /**
     * Scrolls the strip just enough to bring the current thumbnail on screen. If it is cut off on
     * the left, its left edge moves to the screen edge; if it is cut off on the right, its right
     * edge moves to the screen edge; otherwise there is no scroll. For example, with a 1080-pixel
     * screen, an item width of 264, mCurrent at 5 and scrollX at 0, the left edge is at 1320, so
     * the strip scrolls by 1320 + 264 - 1080 = 504.
     */
    private void updateScrollView() {
        int scrollRight = getScreenWidth();
        // The item's x offset is mGridItemWidth times its index, which leaves out the 1-pixel
        // column spacing.
        int scrollLeft = getGridItemPosition(mCurrent) - mScrollView.getScrollX();
        if (scrollLeft < 0) {
            mDeltaDistance = scrollLeft;
        } else if (scrollLeft > 0) {
            if (scrollLeft + mGridItemWidth > scrollRight) {
                mDeltaDistance = scrollLeft + mGridItemWidth - scrollRight;
            } else {
                mDeltaDistance = 0;
            }
        } else {
            mDeltaDistance = 0;
        }

        // The scroll runs later from the view's queue and reads mDeltaDistance at that time.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                OptimizationSmartSelector.this.mScrollView.scrollBy(OptimizationSmartSelector.this.mDeltaDistance, 0);
            }
        });
    }

    // Handler Class.
    class MainHandler extends Handler {

        /**
         * Dispatches the two update codes on the UI thread; any other code is only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_FLIPPER:
                    updateFlipper();
                    break;
                case UPDATE_GRIDVIEW:
                    updateGridView();
                    break;
                default:
                    Log.e(TAG, "MainHandler receive a wrong msg");
                    break;
            }
        }

    }

    /**
     * X offset in pixels of a thumbnail's left edge in the strip; for example, index 3 with a
     * 264-pixel width gives 792.
     */
    private int getGridItemPosition(int index) {
        return mGridItemWidth * index;
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * For each unmarked index, removes the media store row whose data column equals the path, then
     * deletes the file itself; marked images stay.
     */
    private void deleteUnselectedImages() {
        for (int i = 0; i < mCount; i++) {
            if (!mCheckMarked[i]) {
                String filePath = mImageFilePaths.get(i);
                getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + "=?",
                        new String[] { filePath });
                File f = new File(filePath);
                if ((f != null) && f.exists()) {
                    f.delete();
                }
            }
        }
        Log.d(TAG, "delete unselected images.");
    }

    /**
     * Does the same removal as deleteUnselectedImages, but for every index regardless of its mark.
     */
    private void deleteAllImages() {
        for (int i = 0; i < mCount; i++) {
            String filePath = mImageFilePaths.get(i);
            getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + "=?",
                    new String[] { filePath });
            File f = new File(filePath);
            if ((f != null) && f.exists()) {
                f.delete();
            }
        }
        Log.d(TAG, "delete all images.");
    }

    /**
     * Each decode takes its own options with mOptions's config, as the grid thread and the flipper
     * decode at the same time.
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = mOptions.inPreferredConfig;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private Bitmap decodeSampledBitmapFromFile(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = mOptions.inPreferredConfig;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded; checkAndRotateBitmap passes that null
        // through.
        return BitmapFactory.decodeFile(path, options);
    }

    // Rotates the bitmap around its center by the given orientation.
	private Bitmap checkAndRotateBitmap(Bitmap bmp, int rotation) {
		// A failed decode stays null instead of throwing.
		if (bmp == null) {
			return null;
		}
		Log.e("dev_user", "ss orientation: " + rotation);
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			// Moves the center to the origin, rotates, then moves it back; createBitmap sizes the
			// result to the rotated bounds, so 90 degrees turns a 400x300 bitmap into 300x400.
			int cx = bmp.getWidth() / 2;
			int cy = bmp.getHeight() / 2;
			matrix.preTranslate(-cx, -cy);
			matrix.postRotate(rotation);
			matrix.postTranslate(bmp.getWidth() / 2, bmp.getHeight() / 2);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		}
		// With rotation 0, the decoded bitmap is returned untouched.
		return bmp;
	}

    @Override
    protected void onPause() {
        super.onPause();
        CameraLog.v(TAG + PREVIEW, "onPause.");
    }

    @Override
    protected void onDestroy() {
        // Set once the screen is gone so the decoding loop stops at its next image.
        mDestroyed = true;
        super.onDestroy();
        CameraLog.v(TAG + PREVIEW, "onDestroy.");

        // Recycling frees the pixel memory of every cached bitmap now rather than at garbage
        // collection.
        for (Bitmap b : mCacheGrid) {
            if (b != null) {
                CameraLog.i(TAG, "onDestroy, ---bitmap---is recycle");
                b.recycle();
            }
        }
        for (Bitmap b : mCacheFlipper) {
            if (b != null) {
                CameraLog.i(TAG, "onDestroy, ---bitmap---is recycle");
                b.recycle();
            }
        }
        // Clearing the lists leaves no recycled bitmaps reachable through the adapters.
        mCacheGrid.clear();
        mCacheFlipper.clear();

        // mLastFlipperBitmap holds the bitmap the flipper decoded last.
        if(mLastFlipperBitmap != null){
            mLastFlipperBitmap.recycle();
            mLastFlipperBitmap = null;
        }

    }

}
