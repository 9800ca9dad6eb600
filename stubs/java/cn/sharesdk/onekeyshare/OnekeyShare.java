// Stand-in for the ShareSDK sign-in and share service (see README): platforms authorise and share in process.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** One share to every platform, with no chooser of its own. */
public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
		for (Platform platform : ShareSDK.getPlatformList()) {
			platform.SSOSetting(true);
		}
	}

	public void show(Context context) {
		for (Platform platform : ShareSDK.getPlatformList()) {
			platform.share(params);
		}
	}
}
