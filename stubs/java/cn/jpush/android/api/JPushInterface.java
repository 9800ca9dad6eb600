// Stand-in for the JPush push service (see README): it keeps the alias, tags and builders it is given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean debugMode;
	private static boolean started;
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();
	private static final HashMap<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only raises a flag here, whereas JPush's init connects the device to its push service.
	 */
	public static void init(Context context) {
		started = true;
	}

	public static boolean isPushStopped(Context context) {
		return !started;
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		alias = newAlias;
		tags = new LinkedHashSet<String>(newTags);
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		BUILDERS.put(builderId, builder);
	}

	public static BasicPushNotificationBuilder getPushNotificationBuilder(int builderId) {
		return BUILDERS.get(builderId);
	}
}
