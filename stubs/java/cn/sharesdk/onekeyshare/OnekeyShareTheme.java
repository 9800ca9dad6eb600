// Stand-in for the ShareSDK sign-in and share service (see README): platforms authorise and share in process.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
