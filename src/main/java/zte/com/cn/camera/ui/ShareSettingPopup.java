/*
 * A popup that shows, in the list view inherited from its parent class, either the apps that can
 * receive a captured image or video, or a Delete and Cancel pair. Each initializer stores the
 * context, the content URI and its MIME type, builds a list of text and icon maps, binds them
 * through a custom view binder, and then installs the matching click listener. A share click sends
 * ACTION_SEND to the component stored at the same row index. A delete click removes the media row,
 * asks the camera handler to refresh the thumbnail, and hides the popup returned by
 * CameraExtEntity.getmPop().
 */
package zte.com.cn.camera.ui;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.CameraMessageKeyConstant;

public class ShareSettingPopup extends AbstractSettingPopup implements
		AdapterView.OnItemClickListener {

	private static final int DELETE = 0;
	private Uri mUri;
	private Context mContext;
	private String mMimeType;
	/**
	 * Kept parallel to the share list, so index i holds the component for row i; it is rebuilt on
	 * each share initialization.
	 */
	private ArrayList<ComponentName> mComponent = new ArrayList<ComponentName>();
	/**
	 * Row index of the Cancel item in the delete menu; any other position is treated as Delete.
	 */
	private static final int CANCEL = 1;

	public ShareSettingPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Share the picture with the activity chosen in the share menu.
	private AdapterView.OnItemClickListener shareListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType(mMimeType);
			shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
			// The position maps straight to mComponent because both lists are filled in the same
			// loop and in the same order.
			shareIntent.setComponent(mComponent.get(position));
			mContext.startActivity(shareIntent);
		}
	};

	// Delete the picture or cancel, then hide the popup menu.
	private AdapterView.OnItemClickListener deleteListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both branches hide the popup; only the Delete row also removes the media first.
			if (position == CANCEL) {
				CameraExtEntity.getmPop().setVisibility(GONE);
			} else {
				deletePicture(mUri);
				CameraExtEntity.getmPop().setVisibility(GONE);
			}
		}
	};

	@Override
	public void reloadPreference() {
	}

	// Initiation share popup menu,show app list that can receive the picture.
	public void initializeSharePop(Context context, Uri uri) {
		mUri = uri;
		mContext = context;

		// The type is resolved once here and used for the share intent filter and the outgoing
		// intent.
		mMimeType = mContext.getContentResolver().getType(mUri);
		// Find all activities that can share the picture.
		PackageManager pm = mContext.getPackageManager();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(mMimeType);
		List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// Clearing keeps indexes aligned with the new adapter rows when the popup is set up more
		// than once.
		mComponent.clear();

		for (ResolveInfo info : infos) {
			ComponentName comp = new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", info.loadIcon(pm));
			map.put("text", info.loadLabel(pm));
			listItem.add(map);
			// Add the activity's info which can share the picture.
			mComponent.add(comp);
		}
		mTitle.setText("Share Menu");
		SimpleAdapter listItemAdapter = new MySimpleAdapter(mContext, listItem,
				R.layout.setting_item, new String[] { "text", "image" },
				new int[] { R.id.text, R.id.image });
		listItemAdapter.setViewBinder(mViewBinder);
		((AbsListView) mSettingList).setAdapter(listItemAdapter);
		((AbsListView) mSettingList)
				.setOnItemClickListener(shareListClickListener);
	}

	// Initiation delete popup menu with delete and cancel items.
	public void initializeDeletePop(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
		// Stored even though the delete menu shows no type, because deletePicture uses it to
		// choose the media table.
		mMimeType = mContext.getContentResolver().getType(mUri);
		ArrayList<Map<String, Object>> deleteItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapDelete = new HashMap<String, Object>();
		Map<String, Object> mapCancel = new HashMap<String, Object>();
		mapDelete.put("text", "Delete");
		mapDelete.put(
				"image",
				getResources().getDrawable(R.drawable.ic_menu_delete_picture));
		mapCancel.put("text", "Cancel");
		mapCancel.put(
				"image",
				getResources().getDrawable(R.drawable.ic_menu_cancel_holo_light));
		deleteItem.add(mapDelete);
		deleteItem.add(mapCancel);
		mTitle.setText("Delete Menu");
		SimpleAdapter listItemAdapter = new MySimpleAdapter(mContext,
				deleteItem, R.layout.setting_item, new String[] { "text",
						"image" }, new int[] { R.id.text, R.id.image });
		listItemAdapter.setViewBinder(mViewBinder);
		((AbsListView) mSettingList).setAdapter(listItemAdapter);
		((AbsListView) mSettingList)
				.setOnItemClickListener(deleteListClickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// Delete the new take picture or video.
	private void deletePicture(Uri uri) {
		CameraLog.d("camdev", "uri.getPath()=" + uri.getPath());
		// The last path segment is taken as the row id, so a path ending in /media/42 yields the
		// id 42.
		String[] splitFilename = uri.getPath().split("/");
		int length = splitFilename.length;
		String id = splitFilename[length - 1];
		CameraLog.d("camdev", "id=" + id);
		String[] args = new String[] { id };
		ContentResolver resolver = mContext.getContentResolver();
		// The MIME type recorded at initialization picks the table; any type not starting with
		// video/ is deleted from the images table.
		if (mMimeType.startsWith("video/")) {
			resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?",
					args);
		} else {
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
					args);
		}
		// The handler may be unset, so the thumbnail refresh message is sent only when one exists.
		if (CameraExtEntity.getmHandler() != null) {
			CameraExtEntity.getmHandler().sendEmptyMessage(CameraMessageKeyConstant.UPDATE_THUMBNAIL_BUTTON);
		}
	}

	private class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}

	private final SimpleAdapter.ViewBinder mViewBinder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			// Returning false for non-image views leaves the text binding to SimpleAdapter.
			// Drawables are set here directly because SimpleAdapter's default image binding
			// accepts only a resource id or a URI string.
			boolean bind = false;
			if (view instanceof ImageView) {
				Drawable d = (Drawable) data;
				((ImageView) view).setImageDrawable(d);
				bind = true;
			}
			return bind;
		}
	};

}
