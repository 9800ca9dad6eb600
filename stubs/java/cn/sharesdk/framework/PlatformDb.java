// Stand-in for the ShareSDK sign-in and share service (see README): platforms authorise and share in process.
package cn.sharesdk.framework;

/** The account a platform has authorised: user id, token and when the token expires (ms). */
public class PlatformDb {

	private String userId;
	private String token;
	private long expiresTime;

	void set(String userId, String token, long expiresTime) {
		this.userId = userId;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
