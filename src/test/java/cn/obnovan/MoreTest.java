/*
 * Tests of the message list, the settings screen and the feedback form. The message and settings
 * tests sign in the plain test user first. The settings test then clears stored data, logs out,
 * and checks that a favourite tap on an article page sends the user to login, so its steps must
 * run in that order.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.app.MApplication;
import cn.obnovan.utils.PreferenceHelper;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.more.FeedbackActivity;
import cn.obnovan.view.more.MsgActivity;
import cn.obnovan.view.more.SettingActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J22 messages, J23 settings, J24 feedback. */
public class MoreTest extends AppTestBase {

	@Test
	public void unreadMessagesListOnceThenAreRead() {
		signIn(PLAIN_PHONE);
		MsgActivity messages = open(MsgActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.msglist);
		AVObject first = (AVObject) list.getAdapter().getItem(0);
		// The list must hold every Message row whose userinformation points at the signed-in
		// profile.
		assertEquals(rows("Message", "userinformation", MApplication.mAvObject_userinfo.getObjectId()).size(),
				list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msg);
		assertEquals(first.getString("content"), row.getText().toString());

		// A second opening leaves the list without an adapter, which shows that the first opening
		// marked the messages as read.
		MsgActivity again = open(MsgActivity.class);
		assertNull(((ListView) again.findViewById(R.id.msglist)).getAdapter());
	}

	@Test
	public void settingsOpenFeedbackClearDataAndLogOut() throws Exception {
		signIn(PLAIN_PHONE);
		SettingActivity settings = open(SettingActivity.class);
		tap(settings, R.id.feedback);
		assertEquals(FeedbackActivity.class.getName(), started(settings).getComponent().getClassName());

		// Seeds the search history and a file in the files directory so the clear action has
		// something to remove.
		PreferenceHelper.setSearchHistory(Arrays.asList("厦门"));
		assertTrue(new File(settings.getFilesDir(), "note").createNewFile());
		tap(settings, R.id.clear);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.alert_dialog_confirm_btn).performClick();
		// The clearing follows the dialog confirmation. One second of looper time passes before
		// the history, the files directory and the screen's finishing are checked.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(PreferenceHelper.getSearchHistory());
		assertEquals(0, settings.getFilesDir().list().length);
		assertTrue(settings.isFinishing());

		SettingActivity again = open(SettingActivity.class);
		tap(again, R.id.logout);
		// Half a second of looper time lets the logout complete. With no current user, the
		// favourite tap below must start login.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertNull(AVUser.getCurrentUser());
		assertTrue(again.isFinishing());

		Intent article = new Intent(settings, WVActivity.class);
		article.putExtra("ARTICLE_ID", rows("Article", null, null).get(0).getObjectId());
		WVActivity page = open(WVActivity.class, article);
		tap(page, R.id.title_favor_iv);
		assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentWithPhoneAndEmailAsContact() {
		FeedbackActivity feedback = open(FeedbackActivity.class);
		type(feedback, R.id.fb_input, "好用");
		type(feedback, R.id.fb_phone, "13800000009");
		type(feedback, R.id.fb_email, "a@b.cn");
		tap(feedback, R.id.submit);
		assertEquals("反馈已经提交", toast());
		// Phone and email are stored in the contact column, joined by a bar, and exactly one such
		// row must exist.
		assertEquals(1, rows("UserFeedback", "contact", "13800000009|a@b.cn").size());
		assertTrue(feedback.isFinishing());
	}
}
