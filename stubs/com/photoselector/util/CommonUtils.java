// Stand-in for the photo picker library com.photoselector (CommonUtils), which no registry serves.
// Written from the app's callers (SelectPhotoDialog, RTXMessageDetailActivity):
// launchActivityForResult(activity, PhotoSelectorActivity.class, requestCode, maxImages).
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

import com.photoselector.ui.PhotoSelectorActivity;

public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * Starts the picker for a result, letting the user pick at most maxImages pictures.
	 */
	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, int maxImages) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(PhotoSelectorActivity.KEY_MAX, maxImages);
		activity.startActivityForResult(intent, requestCode);
	}
}
