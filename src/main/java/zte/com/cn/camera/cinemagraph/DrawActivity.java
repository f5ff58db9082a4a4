/*
 * Lets the user paint a mask over a frame and turns a frame range into a GIF through the
 * CinemaGraph engine. onCreate reads the frame range, size, frame delay and working directory from
 * the launching intent, builds the engine and wires up the canvas and bottom bar. Touches on a
 * transparent overlay go to the CanvasMask and also drive the bottom bar's fade and the
 * first-stroke flag. The preview button saves the mask, then CreateGifTask calls setMask, setBase,
 * start, createCinemaGraph once per frame and closeFile in that order, and on success opens
 * GIFPreviewActivity with the output path. The mIsGenerating flag is shared by the task, the
 * lifecycle methods and the back key, so the engine stays alive and input stays locked while
 * generation runs.
 */
package zte.com.cn.camera.cinemagraph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravik.app.cinemagraph.CinemaGraph;

import zte.com.cn.camera.R;
import zte.com.cn.camera.util.CameraLog;

public class DrawActivity extends Activity {
    /**
     * Start and end frame indices at [0] and [1]; the task renders from [0] up to but not
     * including [1]. With two entries, the canvas base index length / 2 is 1.
     */
    private int[] mFrameNum = null;
    private int mWidth;
    private int mHeight;
    /**
     * Per-frame delay passed to start(); it is 200 when the intent has no "duration" extra.
     */
    private int mFrameDelay;
    private CanvasMask mCanvas;
    private CinemaGraph mCinema;

    /**
     * Last touch position; a move counts as the first stroke only if it differs from this point.
     */
    private float mPrevPointX;
    private float mPrevPointY;

    private String inputDir;

    private View mView;
    private Button mCancelButton;
    private Button mResetButton;
    private Button mPreviewButton;

    private LinearLayout mPreviewButtonLayout;
    private LinearLayout mResetButtonLayout;
    private FrameLayout mBottomBarLayout;

    private LayoutAnimationController mSlideInUp;
    private LayoutAnimationController mSlideOutDown;
    private Animation.AnimationListener mDownAnimListener;

    private boolean mIsFirstTouch;         // Flag of the first touch.
    private boolean mIsGenerating;         // Flag whether or not PREVIEW button is pushed.
    private String mOutputFilePath;

    /**
     * True while the bottom bar is shown and its buttons are clickable. A drag into the lower part
     * of the screen hides the bar, and the next ACTION_UP shows it again.
     */
    private boolean mBottomBarState;
    private boolean mAnimState;

    private LinearLayout mProgressLayout;
    private ProgressBar mProgressBar;

    private TextView mHelpText;

    private String CLASS = "DrawActivity: ";

    /**
     * Every gesture is forwarded to the canvas, and the listener always returns true, so the
     * overlay consumes the down event and keeps receiving the move and up events that follow.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            DebugLog.d(getString(R.string.app_name), CLASS + "onTouch()");

            float x = event.getX();
            float y = event.getY();

            DebugLog.d(getString(R.string.app_name), CLASS + "onTouch()" + " (x,y)=(" + x + ", " + y + ")");

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    DebugLog.d(getString(R.string.app_name), CLASS + "onTouch()" + " down");
                    mPrevPointX = x;
                    mPrevPointY = y;
                    mCanvas.touchDown(x, y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    DebugLog.d(getString(R.string.app_name), CLASS + "onTouch()" + " move");
                    // The first real movement, not a down and move at the same point, hides the
                    // help text and marks a stroke as drawn. The bottom-bar hiding below depends
                    // on that mark.
                    if (mIsFirstTouch == true) {
                        if ((x != mPrevPointX) || (y != mPrevPointY)) {
                            mIsFirstTouch = false;
                            mHelpText.setVisibility(View.INVISIBLE);
                            changeButtonState(mResetButton, true);
                            changeButtonState(mPreviewButton, true);
                        }
                    }
                    Display display = getWindowManager().getDefaultDisplay();
                    // The bar hides only once a stroke exists and the finger passes two thirds of
                    // the display height; on a 1920-pixel-tall display that is y > 1280. Clearing
                    // mBottomBarState keeps the fade-out from restarting on every later move.
                    if ((y > display.getHeight() * 2 / 3) && (mBottomBarState == true)
                            && (mIsFirstTouch == false)) {
                        mBottomBarState = false;
                        mCancelButton.setClickable(false);
                        mResetButton.setClickable(false);
                        mPreviewButton.setClickable(false);
                        LayoutController.startLayoutAnim(mBottomBarLayout, DrawActivity.this, R.anim.fadeout_layout_anim);
                    }
                    mCanvas.touchMove(x, y);
                    mPrevPointX = x;
                    mPrevPointY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    DebugLog.d(getString(R.string.app_name), CLASS + "onTouch()" + " up");
                    // The bar is restored only if the move case hid it, so a plain tap does not
                    // replay the fade-in.
                    if (mBottomBarState == false) {
                        mBottomBarState = true;
                        mCancelButton.setClickable(true);
                        mResetButton.setClickable(true);
                        mPreviewButton.setClickable(true);
                        LayoutController.startLayoutAnim(mBottomBarLayout, DrawActivity.this, R.anim.fadein_layout_anim);
                    }
                    mCanvas.touchUp(x, y);
                    mPrevPointX = x;
                    mPrevPointY = y;
                    break;
                }
                // Other actions, such as a cancel, only update the stored point; the canvas is not
                // told about them.
                default: {
                    DebugLog.d(getString(R.string.app_name), CLASS + "onTouchEvent()" + " default");
                    mPrevPointX = x;
                    mPrevPointY = y;
                    break;
                }
            }
            return (true);
        }
    };

    /**
     * Request code that routes the preview screen's result to onActivityResult.
     */
    private static final int RETURN_FROM_PREVIEW = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(getString(R.string.app_name), CLASS + "onCreate()");
        setContentView(R.layout.draw);

        // These zero defaults remain if no intent is present.
        mWidth = 0;
        mHeight = 0;
        mFrameDelay = 0;

        Intent intent = getIntent();

        if (intent != null) {
            // mFrameNum must hold at least two entries, because the log below and the task index
            // [0] and [1].
            mFrameNum = intent.getIntArrayExtra("frameNum");
            mWidth = intent.getIntExtra("width", 0);
            mHeight = intent.getIntExtra("height", 0);
            mFrameDelay = intent.getIntExtra("duration", 200);
            inputDir = intent.getStringExtra("inputdir");
            CameraLog.v(getString(R.string.app_name), "inputDir=" + inputDir);
            DebugLog.d(getString(R.string.app_name), "jsmith.hight="+mHeight);

            DebugLog.d(getString(R.string.app_name), CLASS + "onCreate()" + "(startFrame, endFrame)=("
                    + mFrameNum[0] + "," + mFrameNum[1] + ")");
            DebugLog.d(getString(R.string.app_name), CLASS + "onCreate()" + "speed = " + mFrameDelay);
        }

        // The engine is built before loadLayoutSettings because the canvas asks it for a margin
        // size.
        mCinema = new CinemaGraph();
        mCinema.initialize(mWidth, mHeight);
        mCinema.setWorkingPath(inputDir);
        mIsGenerating = false;

        // The output path is inputDir, then a string resource, then ".gif", joined with no
        // separator, so any separator must already end inputDir.
        mOutputFilePath = inputDir + getString(R.string.gif_output) + ".gif";

        loadLayoutSettings();
    }

    /**
     * Widens smallView's touch area by extraPadding pixels on every side, and bigView delegates
     * touches inside the enlarged rectangle to it. The work is posted so the hit rectangle is read
     * after layout. For example, a hit rect of 100,100 to 140,140 with padding 20 becomes 80,80 to
     * 160,160.
     */
    public static void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
        bigView.post(new Runnable() {
            public void run() {
                Rect bigRect = new Rect();
                smallView.getHitRect(bigRect);
                bigRect.top -= extraPadding;
                bigRect.left -= extraPadding;
                bigRect.right += extraPadding;
                bigRect.bottom += extraPadding;
                bigView.setTouchDelegate(new TouchDelegate(bigRect, smallView));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(getString(R.string.app_name), CLASS + "onCreate()");
        // onPause releases and nulls the engine, so it is rebuilt here on return. On the first
        // resume after onCreate, or after a pause during generation, it already exists.
        if (mCinema == null) {
            mCinema = new CinemaGraph();
            mCinema.initialize(mWidth, mHeight);
            mCinema.setWorkingPath(inputDir);
            mIsGenerating = false;
        }
        // Progress is reset and the touch listener reattached on each resume, because onPreExecute
        // removes the listener during generation.
        mProgressBar.setProgress(0);
        mView.setOnTouchListener(touchListener);
        mBottomBarLayout.setLayoutAnimation(mSlideInUp);
    }

    @Override
    public void onPause() {
        // The engine is released on pause and rebuilt by onResume, except while generation runs:
        // the background task still uses it then, and a later pause or onDestroy releases it.
        if (mIsGenerating == false) {
            mCinema.finish();
            mCinema = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where a pause has already released the engine.
        if ((mCinema != null) && (mIsGenerating == false)) {
            mCinema.finish();
            mCinema = null;
        }
        super.onDestroy();
        DebugLog.d(getString(R.string.app_name), CLASS + "onDestroy()");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Long presses of the camera and search keys are consumed here and never reach the default
        // key handling.
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_SEARCH:
                    return (true);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void cancelButtonMethod(View v) {
        DebugLog.d(getString(R.string.app_name), CLASS + "cancelButtonMethod()");

        // Clickability is dropped before finish() so a second tap cannot run this again while the
        // activity closes.
        mCancelButton.setClickable(false);

        finish();
    }

    public void resetButtonMethod(View v) {
        DebugLog.d(getString(R.string.app_name), CLASS + "resetButtonMethod()");

        // Clears the painted mask and restores the first-touch state, so the next movement is
        // treated again as the first stroke and the bar stays up until then.
        mCanvas.erase();

        changeButtonState(mResetButton, false);
        changeButtonState(mPreviewButton, false);

        mIsFirstTouch = true;
    }

    public void previewButtonMethod(View v) {
        DebugLog.d(getString(R.string.app_name), CLASS + "previewButtonMethod()");

        // The mask is saved before the background task starts; if it cannot be saved, nothing starts.
        if (mCanvas.saveToFile() == false) {
            Toast.makeText(getApplicationContext(), "Error occurred during operation.", Toast.LENGTH_SHORT).show();
            return;
        }

        new CreateGifTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While generating, back key presses are not passed to the default handling, so the
        // activity and the engine the task uses stay in place until onPostExecute clears the flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsGenerating == true) {
                return (false);
            }
        }
        return (super.onKeyDown(keyCode, event));
    }

    /**
     * Runs the engine off the UI thread. ret collects every engine return code with bitwise OR, so
     * a nonzero code from any step keeps it nonzero, an exception sets it to -1, and onPostExecute
     * reads it to choose between opening the preview and resetting.
     */
    private class CreateGifTask extends AsyncTask<Void, Void, Void> {
        private int ret;

        public CreateGifTask() {
            DebugLog.d(getString(R.string.app_name), CLASS + "DialogAsyc()");
            ret = 0;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (isCancelled()) {
                    Log.d("", "Cancelled!");
                } else {
                    // setMask and setBase run first, and any nonzero code from them returns before
                    // start() is called.
                    ret |= mCinema.setMask();
                    DebugLog.d(getString(R.string.app_name), CLASS + "previewButtonMethod()");
                    ret |= mCinema.setBase(mFrameNum[0]);
                    if (ret != 0) {
                        return null;
                    }
                    ret |= mCinema.start(mFrameNum[0], mFrameNum[1], mFrameDelay);
                    // Progress grows by the integer share 100 / frame count on each frame. For
                    // frames 0 to 7 that is 100 / 7 = 14 per step over seven steps, which ends at
                    // 98 rather than 100.
                    int progress = 0;
                    for (int f = mFrameNum[0]; f < mFrameNum[1]; f++) {
                        ret |= mCinema.createCinemaGraph(f, 0);
                        // Stops at the first frame that fails; closeFile is then skipped, and
                        // onPostExecute sees the nonzero ret.
                        if (ret != 0) {
                            return null;
                        }
                        progress += 100 / (mFrameNum[1] - mFrameNum[0]);
                        mProgressBar.setProgress(progress);
                    }
                    ret |= mCinema.closeFile();
                }
            } catch (Exception e) {
                ret = -1;
            }
            return null;
        }

        @Override
        protected void onCancelled(){
            DebugLog.d(getString(R.string.app_name), CLASS + "onCancelled()");

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void arg0) {
            DebugLog.d(getString(R.string.app_name), CLASS + "onPostExecute()");

            super.onPostExecute(arg0);

            // Runs on the UI thread after generation ends. It restores the progress bar, painting
            // and buttons, and clears mIsGenerating before branching on ret.
            mProgressLayout.setVisibility(View.INVISIBLE);
            mProgressBar.setProgress(0);

            mCanvas.setPaintable(true);
            mCancelButton.setClickable(true);
            mResetButton.setClickable(true);
            mPreviewButton.setClickable(true);
            mCanvas.setPaintable(true);

            mIsGenerating = false;

            // On success the GIF path goes to the preview screen, and its result comes back
            // through onActivityResult.
            if (ret == 0) {
                Intent intent = new Intent(DrawActivity.this, GIFPreviewActivity.class);
                intent.putExtra("filePath", mOutputFilePath);
                startActivityForResult(intent, RETURN_FROM_PREVIEW);
            } else {
                // On failure the engine is replaced by a fresh one with the same size and path,
                // and the mask and first-touch state are cleared so the user starts over.
                mCinema.finish();
                mCinema = new CinemaGraph();
                mCinema.initialize(mWidth, mHeight);
                mCinema.setWorkingPath(inputDir);

                mCanvas.erase();

                changeButtonState(mResetButton, false);
                changeButtonState(mPreviewButton, false);

                mIsFirstTouch = true;

                // The bar slides back in and the listener is reattached, undoing what onPreExecute
                // did.
                LayoutController.startLayoutAnim(mBottomBarLayout, DrawActivity.this, R.anim.slide_in_up_layout_anim);
                mBottomBarLayout.invalidate();

                mBottomBarState = true;

                mView.setOnTouchListener(touchListener);
                Toast.makeText(getApplicationContext(), "Error occurred during operation.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
        * This method invoked before onPostExecute() is invoked.
        * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Input is locked before the work starts: painting stops, buttons become unclickable
            // and the overlay's listener is removed, so no touch reaches the canvas during
            // generation.
            LayoutController.startLayoutAnim(mBottomBarLayout, DrawActivity.this, R.anim.slide_out_down_layout_anim);
            mCanvas.setPaintable(false);
            mCancelButton.setClickable(false);
            mResetButton.setClickable(false);
            mPreviewButton.setClickable(false);

            mView.setOnTouchListener(null);

            LayoutController.startLayoutAnim(mBottomBarLayout, DrawActivity.this, R.anim.slide_out_down_layout_anim);

            // The flag is set on the UI thread before doInBackground runs, so any pause from here
            // on keeps the engine alive for the task.
            mIsGenerating = true;

            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook for changing a button's state; currently does nothing.
     */
    private void changeButtonState(Button button, boolean  on){
    }

    /**
     * Looks up the views and prepares the canvas. It needs mCinema, mWidth, mHeight, inputDir and
     * mFrameNum, which onCreate has already set.
     */
    private void loadLayoutSettings(){
        mBottomBarLayout = (FrameLayout)findViewById(R.id.id_bottom_bar_layout);

        mCancelButton = (Button)findViewById(R.id.id_cancel_button);
        mResetButton = (Button)findViewById(R.id.id_reset_button);
        mPreviewButton = (Button)findViewById(R.id.id_preview_button);

        changeButtonState(mResetButton, false);
        changeButtonState(mPreviewButton, false);

        mSlideInUp = AnimationUtils.loadLayoutAnimation(this, R.anim.slide_in_up_layout_anim);
        mSlideOutDown = AnimationUtils.loadLayoutAnimation(this, R.anim.slide_out_down_layout_anim);

        mCanvas = (CanvasMask) findViewById(R.id.id_canvas);

        mCanvas.setBaseDir(inputDir);
        // The canvas bitmap is sized to the frame plus the margin the engine reports for that
        // size.
        mCanvas.setBmpSize(mWidth, mHeight, mCinema.getMarginSize(mWidth, mHeight));
        mCanvas.setBase(mFrameNum.length / 2);

        mHelpText = (TextView)findViewById(R.id.id_help_text);

        // Hides the help text after 3000 ms, even if the user has not drawn yet.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                mHelpText.setVisibility(View.INVISIBLE);
            }
        }, 3000);

        mIsFirstTouch = true;
        mBottomBarState = true;
        mAnimState = false;

        mView = findViewById(R.id.id_transparent_view);

        mProgressLayout = (LinearLayout) findViewById(R.id.id_progress_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.id_progress_bar);

        // The custom drawable is applied only when the bar is found, but the calls below still
        // dereference it.
        if (mProgressBar != null) {
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_custom));
        }

        mProgressBar.setMax(100);
        mProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes this screen too when the preview returns RESULT_OK with the extra "needFinish" equal
     * to "yes". Any other result leaves the user here to redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case RETURN_FROM_PREVIEW: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        CameraLog.v("mjones", "extras.getString()=" + bundle.getString("needFinish"));
                        if ("yes".equals(bundle.getString("needFinish"))) {
                            finish();
                        }
                    }
                }
                break;
            }
            default : {
                break;
            }
        }
    }
}
