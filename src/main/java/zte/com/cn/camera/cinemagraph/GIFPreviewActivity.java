/*
 * Shows a GIF in a GIFWebView and lets the user go back, save a copy under the DCIM directory, or
 * save and then share it. The GIF's path arrives in the launching intent's "filePath" extra.
 * onCreate reads that path and builds the views through loadLayoutSettings. onResume reloads the
 * GIF each time the screen returns, and onPause swaps the view to a bundled black image. A
 * transparent overlay toggles the bottom bar on every touch-down, and mBottomBarState records
 * whether the bar is shown. Saving copies the file, registers it with the media provider, returns
 * RESULT_OK and finishes the activity.
 */
package zte.com.cn.camera.cinemagraph;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import zte.com.cn.camera.R;
import zte.com.cn.camera.Storage;
import zte.com.cn.camera.morphopanorama.FileOperator;
import zte.com.cn.camera.util.CameraLog;

/**
 * This class will create the main frame, including building 
 * event listeners, throwing Intent and saving image to SDcard.
 */
public class GIFPreviewActivity extends Activity {
	
	/**
	 * Appended to Storage.getDCIM(), so it keeps its leading slash.
	 */
	public static final String SAVE_DIR_NAME = "/Camera/MorphoCinemagraph";
	private GIFWebView mWebView;
	private Button mBackButton;
	private Button mSaveButton;
	private Button mShareButton;
	private TextView mStorageMessage;
	/**
	 * Asset URL shown at startup and on every pause, so the web view holds no GIF while it is off
	 * screen.
	 */
	private String mBlackImagePath;
	private FrameLayout mBottomBarLayout;
	private View mView;
	/**
	 * True while the bottom bar is shown; touchListener flips it on each ACTION_DOWN.
	 */
	private boolean mBottomBarState;
	/**
	 * Rebuilt on every save; shareButtonMethod reads it right after calling saveButtonMethod to
	 * find the content Uri.
	 */
	private String mOutputPath;
	/**
	 * Source GIF; loaded by onResume and copied by saveButtonMethod.
	 */
	private String mFilePath;

	private String CLASS = "GIFPreviewActivity: ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d(getString(R.string.app_name), this.CLASS + "onCreate()");
		Intent intent = getIntent();
		
		if(intent != null){
			mFilePath = intent.getStringExtra("filePath");
			DebugLog.d(getString(R.string.app_name), this.CLASS + "onCreate()"
					+ " output file path " + mFilePath);
		}
		
		// Must run here, before onResume, because onResume uses mSaveButton and mWebView without
		// null checks.
		loadLayoutSettings();
	}

	
	/**
	 * Re-enables the buttons and reloads the GIF content.
	 */
	@Override
	public void onResume(){
		super.onResume();
		DebugLog.d(getString(R.string.app_name), this.CLASS + "onResume()");
	
		// The buttons may have been made unclickable by the touch toggle or by back/cancel before
		// the screen left, so they are re-enabled on return.
		if (!mSaveButton.isClickable()) {
			mSaveButton.setClickable(true);
			mBackButton.setClickable(true);
		}
		// Cache and history are cleared before loadContent so the GIF is read from the file again
		// rather than from a cached copy.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.loadContent(mFilePath);
		// The bar slides in on every resume; mBottomBarState is not changed here.
		LayoutController.startLayoutAnim(mBottomBarLayout, this,
				R.anim.slide_in_up_layout_anim);
	}
	
	
	public void cancelButtonMethod(View v) {

		/*
		 *This method is listened to back button, will destroy the activity.
		 */
		DebugLog.d(getString(R.string.app_name), this.CLASS + "cancelButtonMethod()");
		// Disabled so a second tap cannot call finish again while the activity is closing.
		mBackButton.setClickable(false);
        this.finish();
	}
	
	@Override
	public void onPause() {
		// Called before super.onPause so the GIF is replaced by the black image while the activity
		// is in the background.
		mWebView.loadUrl(mBlackImagePath);
		super.onPause();
	}

	/**
	 * Attached to the transparent overlay view in loadLayoutSettings.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			boolean ret = true;
			DebugLog.d(getString(R.string.app_name), GIFPreviewActivity.this.CLASS + "onTouchEvent() " + mBottomBarState);
			// Each touch-down toggles the bar. If it is shown, it slides out and back/save stop
			// accepting clicks. If it is hidden, it slides in and they are re-enabled. The share
			// button is left as it is.
			switch(ev.getActionMasked()){
				case MotionEvent.ACTION_DOWN:{
					if(mBottomBarState){
						mBottomBarState = false;
						
						mBackButton.setClickable(false);
						mSaveButton.setClickable(false);
						LayoutController.startLayoutAnim(mBottomBarLayout, GIFPreviewActivity.this,
								R.anim.slide_out_down90_layout_anim);
						
					}else{
						mBottomBarState = true;
						
						mBackButton.setClickable(true);
						mSaveButton.setClickable(true);
						LayoutController.startLayoutAnim(mBottomBarLayout, GIFPreviewActivity.this,
								R.anim.slide_in_up_layout_anim);
					}
					break;
				}
				default:{
					// Other actions are not consumed, so the view's own touch handling still
					// receives them.
					ret = false;
					break;
				}
			}
			return ret;
		}
	};

	/**
	 * Swallows long presses of the camera and search keys.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only long presses of the camera or search keys are consumed; every other event goes to
		// the default dispatch.
		if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				break;
			} 
		}
		return super.dispatchKeyEvent(event);
	}
	
	protected void registContents(String path) {
		DebugLog.d(getString(R.string.app_name), this.CLASS + "registContents()");
		ContentResolver cr = getApplicationContext().getContentResolver();
		// Adds the saved path to the external image store with MIME type image/gif.
		MediaProviderUtils.addImageExternal(cr, path, "image/gif", 0);
	}
	
	public void shareButtonMethod(View v) {

		DebugLog.d(getString(R.string.app_name), this.CLASS + "shareButtonMethod()");

		
		// Runs the save first. If storage is mounted, it copies the file, registers it and calls
		// finish(); the code below still runs because finish() does not return early.
		saveButtonMethod(v);
		
		ContentResolver cr = getApplicationContext().getContentResolver();
		Uri uri = MediaProviderUtils.getExternalImageContentUri(cr, mOutputPath);
		// No row means nothing was saved (e.g. storage not mounted), so there is nothing to share.
		if (uri == null) {
			return;
		}
		
		// Disabled so repeated taps do not launch several share intents.
		mShareButton.setClickable(false);
		
		LayoutController.startLayoutAnim(mBottomBarLayout, this,
				R.anim.slide_out_down_layout_anim);
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/gif");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(shareIntent);
		
	}
	
	
	public void saveButtonMethod(View v){
		DebugLog.d(getString(R.string.app_name), this.CLASS + "saveButtonMethod()");
		
	
		String saveDir = Storage.getDCIM() + SAVE_DIR_NAME;
		
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// The name is "mor_" plus a yyyy-MM-dd-HH-mm-ss timestamp plus ".gif". Two saves in the
		// same second therefore produce the same path.
		mOutputPath = saveDir + File.separator + "mor_" + sdf.format(dt) + ".gif";
		
		CameraLog.v("devone", "mOutputPath=" + mOutputPath);
		if(StorageMonitor.isExternalStorageMounted()){
			// DCIM/Camera may not exist yet on a fresh volume.
			new File(saveDir).mkdirs();

			DebugLog.d(getString(R.string.app_name), "devtwo src=" + mFilePath);
			DebugLog.d(getString(R.string.app_name), "devtwo dst=" + mOutputPath);
			
			// The copy must come before registContents so the media provider sees an existing
			// file.
			FileOperator.copyFile(mFilePath, mOutputPath);
			
			registContents(mOutputPath);
			Bundle bundle = new Bundle();
			bundle.putString("needFinish", "yes");//no UI, need to finish itself after saving file
			Intent returnIntent = new Intent();
			returnIntent.putExtras(bundle);
			// The caller receives RESULT_OK with needFinish="yes" in the extras.
			setResult(RESULT_OK, returnIntent);
			finish();
		}else{
			// With no mounted storage, nothing is written. A message shows for 3000 ms and the
			// activity stays open.
			mStorageMessage.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mStorageMessage.setVisibility(View.INVISIBLE);
					
				}
			}, 3000);
		}
	}

	/**
	 * Like cancelButtonMethod, but it also plays the slide-out animation before finishing.
	 */
	public void backButtonMethod(View v){
		DebugLog.d(getString(R.string.app_name), this.CLASS + "backButtonMethod()");
		mBackButton.setClickable(false);
		LayoutController.startLayoutAnim(mBottomBarLayout, this,
				R.anim.slide_out_down_layout_anim);
		GIFPreviewActivity.this.finish();
	}
	
	private void loadLayoutSettings(){
		setContentView(R.layout.preview);
		
		mWebView = (GIFWebView) findViewById(R.id.preview_webview);
		mBlackImagePath = "file:///android_asset/" + "black.png";
		mWebView.setActivity(this);
		// The black image is shown until onResume loads the GIF.
		mWebView.loadUrl(mBlackImagePath);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		WebSettings webSetting = mWebView.getSettings();
		// No cache, no zoom controls and no scrollbars, so the page shows only the GIF.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setBuiltInZoomControls(false);
		
		mBottomBarLayout = (FrameLayout) this.findViewById(R.id.preview_bottom_bar_layout);
		// The bar starts shown, matching the slide-in that onResume plays.
		mBottomBarState = true;
		
		mView = this.findViewById(R.id.id_transparent_view);
		mView.setOnTouchListener(touchListener);
		
		mStorageMessage = (TextView) this.findViewById(R.id.id_help_text);
		mStorageMessage.setVisibility(View.INVISIBLE);
		mBackButton = (Button) this.findViewById(R.id.id_cancel_button);
		mSaveButton = (Button) this.findViewById(R.id.save_button);
		mShareButton = (Button) this.findViewById(R.id.id_share_button);
	}
	
}
