/*
 * Static helpers for dates and times, system Intents (call, SMS, contacts, email, crop),
 * notifications, sounds, the soft keyboard and activity transitions. The time helpers work in
 * whole seconds since the epoch. formatTimestamp turns seconds into milliseconds, and
 * showRelativeTime builds its "HH:mm" suffix from formatTimestamp's output. None of these methods
 * keeps state, so they can be called in any order.
 */
package cn.obnovan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.obnovan.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class IntentUtils {

	/**
	 * 将字符串转换成秒
	 * 
	 * @param dateStr
	 *            yyyy-MM-dd HH:mm:ss
	 * @param formatStr
	 * @return
	 */
	public static long parseDateToSeconds(String dateStr, String formatStr) {
		// Stays 0 if parsing fails, so callers cannot tell a failed parse from the epoch itself.
		long seconds = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat(formatStr);
			Date date = format.parse(dateStr);
			// Divides milliseconds by 1000 and drops the sub-second part, for example 1500 ms
			// becomes 1 second.
			seconds = date.getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;

	}

	/**
	 * 构建一个Notification
	 * 
	 * @param context
	 * @param tickerText
	 * @param title
	 * @param content
	 * @param intent
	 * @param notifyId
	 * @return
	 */
	public static Notification buildNotification(Context context, String tickerText, String title, String content,
			Intent intent, int notifyId) {
		// 实例化一个Notification对象（图标为应用内的drawable资源）
		Notification n = new Notification(R.drawable.ic_notify, tickerText, System.currentTimeMillis());
		// The PendingIntent uses notifyId as its request code, and FLAG_UPDATE_CURRENT replaces
		// the extras of an existing PendingIntent with the same code instead of keeping the old
		// ones.
		n.setLatestEventInfo(context, title, content,
				PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Auto-cancel removes the notification once the user taps it, and the default sound plays
		// when it is posted.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		return n;
	}

	/**
	 * 拨打电话
	 * 
	 * @param uri
	 * @return
	 */
	public static Intent makeCallIntent(Uri uri) {
		Intent intent = new Intent();
		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(uri);
		return intent;
	}

	/**
	 * 发送短信Intent
	 * 
	 * @param uri
	 * @param body
	 * @return
	 */
	public static Intent makeSmsIntent(Uri uri, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// "sms_body" prefills the message text in the messaging app opened for the given URI.
		intent.putExtra("sms_body", body);
		return intent;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// Uses the device's default time zone and gives only the time of day, with no date.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss");
		return simpledateformat.format(new Date());
	}

	/**
	 * 根据月份日期返回对应的星座
	 * 
	 * @param month
	 * @param day
	 * @return 无匹配时返回空字符串
	 */
	public static String getZodiacSign(int month, int day) {
		// Checks month and day pairs in calendar order and returns the first range that matches.
		// Inputs outside every range, such as month 13, return the empty string.
		String sign = "";
		if ((month == 1 && day >= 21) || (month == 2 && day <= 19)) {
			sign = "水瓶座";
		} else if ((month == 2 && day >= 20) || (month == 3 && day <= 20)) {
			sign = "双鱼座";
		} else if ((month == 3 && day >= 21) || (month == 4 && day <= 20)) {
			sign = "白羊座";
		} else if ((month == 4 && day >= 21) || (month == 5 && day <= 21)) {
			sign = "金牛座";
		} else if ((month == 5 && day >= 22) || (month == 6 && day <= 21)) {
			sign = "双子座";
		} else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			sign = "巨蟹座";
		} else if ((month == 7 && day >= 23) || (month == 8 && day <= 23)) {
			sign = "狮子座";
		} else if ((month == 8 && day >= 24) || (month == 9 && day <= 23)) {
			sign = "处女座";
		} else if ((month == 9 && day >= 24) || (month == 10 && day <= 23)) {
			sign = "天秤座";
		} else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
			sign = "天蝎座";
		} else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
			sign = "射手座";
		} else if ((month == 12 && day >= 22) || (month == 1 && day <= 20)) {
			sign = "魔蝎座";
		}
		return sign;

	}

	/**
	 * 根据timestamp返回String
	 * 
	 * @param timestamp
	 * @param formatstr
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String formatTimestamp(long timestamp, String formatstr) {
		// Converts seconds to milliseconds; DateFormat.format accepts a Number as epoch
		// milliseconds.
		long timemillis = 1000l * timestamp;
		SimpleDateFormat simpledateformat = new SimpleDateFormat(formatstr);
		return simpledateformat.format(timemillis);
	}

	/**
	 * 显示相对时间
	 * 
	 * @param timestamp
	 *            秒级时间戳
	 * @param view
	 *            显示结果的TextView
	 */
	public static void showRelativeTime(long timestamp, TextView view) {
		// Always gives a 19-character "yyyy-MM-dd HH:mm:ss" string, which the substring at the end
		// relies on.
		String time = formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss");
		String fmt = "";
		// Both day numbers are whole days since the epoch, found by integer division, so the
		// difference counts day boundaries crossed rather than elapsed 24-hour spans.
		int daynow = (int) (System.currentTimeMillis() / 1000L / 60l / 60l / 24l);
		int dayhis = (int) (timestamp / 60l / 60l / 24l);
		int day = daynow - dayhis;

		// A timestamp in the future gives a negative difference, which is shown as today.
		if (day < 0) {
			fmt = "今天";
		} else if (day > 30) {
			// Integer division rounds down. For example, day 45 gives 45/30 = 1, shown as "1个月前",
			// and day 10 falls to the next branch as 10/7 = 1 week.
			fmt = day / 30 + "个月前";
		} else if (day > 7) {
			fmt = (day / 7) + "周前";
		} else {
			switch (day) {
			case 0:
				fmt = "今天";
				break;
			case 1:
				fmt = "昨天";
				break;
			case 2:
				fmt = "前天";
				break;
			case 3:
				fmt = "大前天";
				break;
			default:
				fmt = day + "天前";
			}
		}
		// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", so 2020-05-01 08:30:00 shows
		// as "… 08:30".
		view.setText(fmt + " " + time.substring(11, 16));
	}

	/**
	 * 界面跳转+动画
	 *
	 * @param cur
	 *            由那个Activity进入
	 * @param next
	 *            跳转到哪去Activity
	 * @param bd
	 *            传递参数
	 * @param animIn
	 *            进入动画
	 * @param animOut
	 *            移出动画
	 */
	public static void startActivityWithAnimation(Activity cur, Class next, Bundle bd, int animIn, int animOut) {
		// Extras are copied from the bundle only when one is given.
		Intent intent = new Intent(cur, next);
		if (bd != null) {
			intent.putExtras(bd);
		}
		cur.startActivity(intent);
		// overridePendingTransition must be called right after startActivity to apply to this
		// transition.
		cur.overridePendingTransition(animIn, animOut);
	}

	/**
	 * Fire and forget: the caller gets no handle to stop or control the sound.
	 */
	public static void playSound(Context context, int res) {
		// create returns null for a sound it can't play; a player is released when it ends.
		MediaPlayer player = MediaPlayer.create(context, res);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	public static void insertContact(Context context, String nameStr, String telPhone, String mobilePhone,
			String weChatPhone, String emailPhone, String bz) {
		// ACTION_INSERT on the contacts URI opens the contact editor with the extras below
		// prefilled, and the user confirms the save.
		Intent intent = new Intent(Intent.ACTION_INSERT,
				Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		intent.putExtra("name", nameStr);
		intent.putExtra("phone", telPhone);
		intent.putExtra("secondary_phone", mobilePhone);
		intent.putExtra("tertiary_phone", weChatPhone);
		intent.putExtra("email", emailPhone);
		intent.putExtra("notes", bz);// 备注
		context.startActivity(intent);

	}

	/**
	 * 打开输入法键盘
	 * 
	 * @param view
	 *            输入焦点的Edittext
	 */
	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing unless the view already has focus, so callers should request focus first.
		if (view.isFocused()) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

	}

	public static void sendEmail(Context mContext, String emailAddress) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipients, here just the one address. The chooser is
		// titled with that same address.
		String[] tos = { emailAddress };
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		mContext.startActivity(Intent.createChooser(intent, emailAddress));
	}

	/**
	 * 关闭键盘事件
	 * 
	 * @param view
	 *            输入焦点的EditText
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the view's window token; the view must be attached to a window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}

	}

	public static Intent getCropImageIntent(String imgpath) {
		File temp = new File(imgpath);
		// Asks a crop activity for a square 1:1 crop scaled to 256x256, with the cropped image
		// returned in the result data. The Uri overload below sends the same extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(temp), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		return intent;
	}

	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		return intent;
	}

}
