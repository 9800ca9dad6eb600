// Stand-in for the ShareSDK sign-in and share service (see README): platforms authorise and share in process.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * One sign-in and share platform. Listeners are called on the caller's thread. Each platform
 * signs in one account of its own, whose user id stays the same for the process.
 */
public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	private static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;
	private static final HashMap<String, String> ACCOUNTS = new HashMap<String, String>();

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.getToken() != null && db.getExpiresTime() > System.currentTimeMillis();
	}

	public void removeAccount(boolean removeCookie) {
		db.set(null, null, 0);
	}

	/** Whether authorising skips the platform's own client app; kept for the platform. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		String userId = ACCOUNTS.get(getName());
		if (userId == null) {
			userId = getName() + "_" + UUID.randomUUID().toString().substring(0, 8);
			ACCOUNTS.put(getName(), userId);
		}
		db.set(userId, UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_LIFETIME);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("sso", !ssoDisabled);
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}

	/** Shares what the params hold; with neither text nor a link there is nothing to share. */
	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.url)) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", params.text);
		res.put("url", params.url);
		listener.onComplete(this, ACTION_SHARE, res);
	}

	public static class ShareParams {
		String title, text, imageUrl, url, titleUrl;
		int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
