/*
 * Tests of the static IntentUtils helpers, each called directly. They cover date parsing and
 * formatting, the relative-time label set on a TextView, zodiac lookup by month and day, and the
 * intent builders. They also cover the animated activity start, the email chooser, notification
 * building and sound playback. The cases that start activities use an opened AboutActivity as the
 * caller and read back the intent it started.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import cn.obnovan.utils.IntentUtils;
import cn.obnovan.view.detail.AboutActivity;
import cn.obnovan.view.more.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J26 IntentUtils: dates, relative time, zodiac signs, intents and the notification. */
public class IntentUtilsTest extends AppTestBase {

	@Test
	public void datesParseAndFormatBackAndABadDateIsZero() {
		// Parsing and then formatting with the same pattern must give back the input. Text that
		// does not fit the pattern parses to 0, and getCurrentTime must return eight characters.
		long seconds = IntentUtils.parseDateToSeconds("2015-05-01 08:30:00", "yyyy-MM-dd HH:mm:ss");
		assertEquals("2015-05-01 08:30:00", IntentUtils.formatTimestamp(seconds, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(0, IntentUtils.parseDateToSeconds("May 1st", "yyyy-MM-dd HH:mm:ss"));
		assertEquals(8, IntentUtils.getCurrentTime().length());
	}

	@Test
	public void relativeTimeNamesTheDayWeekOrMonth() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis() / 1000L;
		long day = 24 * 60 * 60;
		// expected[i] pairs with ago[i], a number of days before now. Days 0 to 3 each have their
		// own label, 5 days shows a day count, 10 days shows one week and 61 days shows two
		// months. Each label is followed by a space and the HH:mm time of that moment.
		String[] expected = { "今天", "昨天", "前天", "大前天", "5天前", "1周前", "2个月前" };
		long[] ago = { 0, 1, 2, 3, 5, 10, 61 };
		for (int i = 0; i < ago.length; i++) {
			long then = now - ago[i] * day;
			IntentUtils.showRelativeTime(then, view);
			assertEquals(expected[i] + " " + IntentUtils.formatTimestamp(then, "HH:mm"), view.getText().toString());
		}
	}

	@Test
	public void zodiacSignsChangeOnTheirBoundaryDays() {
		// Each pair of days sits on either side of a sign boundary: January 20/21 and May 21/22
		// switch sign, and December 22 already has January's sign. Month 13 yields an empty
		// string.
		assertEquals("魔蝎座", IntentUtils.getZodiacSign(1, 20));
		assertEquals("水瓶座", IntentUtils.getZodiacSign(1, 21));
		assertEquals("金牛座", IntentUtils.getZodiacSign(5, 21));
		assertEquals("双子座", IntentUtils.getZodiacSign(5, 22));
		assertEquals("魔蝎座", IntentUtils.getZodiacSign(12, 22));
		assertEquals("", IntentUtils.getZodiacSign(13, 1));
	}

	@Test
	public void intentsCarryTheirActionAndExtras() {
		Uri phone = Uri.parse("tel:13800000001");
		assertEquals(Intent.ACTION_CALL, IntentUtils.makeCallIntent(phone).getAction());
		Intent sms = IntentUtils.makeSmsIntent(Uri.parse("smsto:13800000001"), "hi");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		// The crop intent turns a bare path into a file URI and asks for an output width of 256.
		Intent crop = IntentUtils.getCropImageIntent("/sdcard/a.jpg");
		assertEquals(Uri.parse("file:///sdcard/a.jpg"), crop.getData());
		assertEquals(256, crop.getIntExtra("outputX", 0));

		Activity from = open(AboutActivity.class);
		Bundle extras = new Bundle();
		extras.putString("SEARCH_KEY", "厦门");
		IntentUtils.startActivityWithAnimation(from, SearchActivity.class, extras, R.anim.dialog_enter, R.anim.dialog_exit);
		Intent next = started(from);
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("厦门", next.getStringExtra("SEARCH_KEY"));

		// sendEmail starts a chooser whose wrapped EXTRA_INTENT holds the address as the first
		// EXTRA_EMAIL entry.
		IntentUtils.sendEmail(from, "a@b.cn");
		Intent chooser = started(from);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@b.cn", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void notificationOpensItsIntentAndCancelsItself() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		Notification n = IntentUtils.buildNotification(RuntimeEnvironment.getApplication(), "ticker", "title",
				"content", open, 7);
		// The icon must be a drawable resource, and auto-cancel must be set. The pending content
		// intent must target the component of the intent passed in.
		assertEquals("drawable", RuntimeEnvironment.getApplication().getResources().getResourceTypeName(n.icon));
		assertEquals("ticker", n.tickerText);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(open.getComponent(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
		assertEquals("title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aSoundThePlayerCannotOpenIsSkipped() {
		// A drawable id cannot be played as sound, so the test passes as long as playSound returns
		// without throwing.
		IntentUtils.playSound(RuntimeEnvironment.getApplication(), R.drawable.ic_launcher);
	}
}
