package cn.obnovan.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import cn.obnovan.app.MApplication;

public class CommonUtils {

	/**
	 * Hides the soft keyboard if a view of the activity has focus.
	 */
	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			IntentUtils.hideKeyboard(view);
		}
	}

	/**
	 * The address of an article's page: the base set as the manifest's PAGE_URL meta-data, then
	 * the article id.
	 */
	public static String pageUrl(String articleId) {
		try {
			return MApplication.mContext.getPackageManager()
					.getApplicationInfo(MApplication.mContext.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("PAGE_URL") + articleId;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
