// Stand-in for the ShareSDK sign-in and share service (see README): platforms authorise and share in process.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Platform[] sPlatforms;

	/** Sets up the four platforms, none of them authorised yet. */
	public static void initSDK(Context context) {
		sPlatforms = new Platform[] { new SinaWeibo(), new QQ(), new Wechat(), new WechatMoments() };
	}

	public static Platform[] getPlatformList() {
		return sPlatforms;
	}

	public static Platform getPlatform(String name) {
		for (Platform platform : sPlatforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
