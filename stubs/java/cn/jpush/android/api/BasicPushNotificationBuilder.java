// Stand-in for the JPush push service (see README): it keeps the alias, tags and builders it is given.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
