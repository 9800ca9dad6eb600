/*
 * Robolectric tests of the account screens, driven through AppTestBase's open, type and tap
 * helpers against the seeded backend. Each test types into fields, taps buttons, then checks the
 * toast text, AVUser's current user, the user data loaded into MApplication and whether the screen
 * finished. Codes that would be texted are read back from the backend's log with loggedCode.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.ChangePswActivity;
import cn.obnovan.view.enter.FindPswActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.view.enter.RegistActivity;

import com.avos.avoscloud.AVUser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** J15 login, J16 third-party login, J17 register, J18 find password, J19 change password. */
public class AccountTest extends AppTestBase {

	@Test
	public void loginLoadsTheUsersDataAndCloses() {
		// The seed gives this account two favourite articles, which login loads into
		// MApplication.mFavorate.
		LoginActivity login = signIn(PLAIN_PHONE);
		assertEquals(PLAIN_PHONE, AVUser.getCurrentUser().getUsername());
		assertEquals(AVUser.getCurrentUser().getObjectId(),
				MApplication.mAvObject_userinfo.getAVObject("userObject").getObjectId());
		assertEquals(2, MApplication.mFavorate.size());
		assertNotNull(MApplication.mWrite);
		assertTrue(login.isFinishing());

		// A fresh login screen checks its links; started reads each launched intent without
		// opening the screen.
		LoginActivity again = open(LoginActivity.class);
		tap(again, R.id.forgetpassword);
		assertEquals(FindPswActivity.class.getName(), started(again).getComponent().getClassName());
		tap(again, R.id.title_menu_tv);
		assertEquals(RegistActivity.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void loginAndResetErrorsAreToldApart() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phonenum, PLAIN_PHONE);
		type(login, R.id.password, "wrong");
		tap(login, R.id.login);
		// A wrong password and an unknown number give different toasts, and neither signs anyone
		// in nor closes the screen.
		assertEquals("用户名或密码错误", toast());
		type(login, R.id.phonenum, "13999999999");
		tap(login, R.id.login);
		assertEquals("用户不存在", toast());
		assertNull(AVUser.getCurrentUser());
		assertFalse(login.isFinishing());

		FindPswActivity find = open(FindPswActivity.class);
		type(find, R.id.inputphone, "13999999999");
		tap(find, R.id.verify);
		assertEquals("无此用户", toast());
		// After an unknown number the verify button stays enabled, so the user can try again.
		assertTrue(find.findViewById(R.id.verify).isEnabled());
	}

	@Test
	public void eachThirdPartyPlatformSignsInItsOwnUser() {
		open(MainActivity.class);
		Set<String> users = new HashSet<String>();
		for (int platform : new int[] { R.id.weixin, R.id.qq, R.id.weibo }) {
			LoginActivity login = open(LoginActivity.class);
			tap(login, platform);
			assertEquals("绑定成功", toast());
			assertNotNull(MApplication.mAvObject_userinfo);
			assertEquals(AVUser.getCurrentUser().getObjectId(),
					MApplication.mAvObject_userinfo.getAVObject("userObject").getObjectId());
			// Set.add returns false on a repeated id, so each platform has to sign in a different
			// user.
			assertTrue(users.add(AVUser.getCurrentUser().getObjectId()));
			assertTrue(login.isFinishing());
		}
		// Signing in again (the first tap ends the still-valid session) keeps the one profile row.
		LoginActivity again = open(LoginActivity.class);
		tap(again, R.id.weixin);
		tap(again, R.id.weixin);
		assertTrue(again.isFinishing());
		// Exactly one profile row must point at the user, so signing in again reused the existing
		// row instead of adding one.
		assertEquals(1, rows("userInfomation", "userObject", AVUser.getCurrentUser()).size());
	}

	@Test
	public void registerSendsACodeChecksItAndSignsUp() {
		String phone = "13900000009";
		RegistActivity regist = open(RegistActivity.class);
		type(regist, R.id.setphonenum, phone);
		tap(regist, R.id.getverify);
		assertEquals("验证码发送成功", toast());
		// Running the main looper one second ahead lets the countdown tick, after which the button
		// is disabled and shows a label ending in s.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		TextView button = (TextView) regist.findViewById(R.id.getverify);
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().endsWith("s"));

		String code = loggedCode("SMS code for " + phone);
		type(regist, R.id.setpassword, "secret");
		// Any code other than the real one: 111111 when the logged code happens to be 000000.
		type(regist, R.id.setverify, code.equals("000000") ? "111111" : "000000");
		tap(regist, R.id.regist);
		assertEquals("注册失败", toast());
		assertNull(AVUser.getCurrentUser());

		type(regist, R.id.setverify, code);
		tap(regist, R.id.regist);
		assertEquals("注册成功", toast());
		assertEquals(phone, AVUser.getCurrentUser().getUsername());
		// Registration leaves exactly one profile row carrying the phone number.
		assertEquals(1, rows("userInfomation", "mobilePhoneNumber", phone).size());
		assertTrue(regist.isFinishing());
	}

	@Test
	public void findPasswordResetsItWithTheTextedCode() {
		FindPswActivity find = open(FindPswActivity.class);
		type(find, R.id.inputphone, PLAIN_PHONE);
		tap(find, R.id.verify);
		assertEquals("发送成功", toast());
		type(find, R.id.inputverify, loggedCode("Reset code for " + PLAIN_PHONE));
		type(find, R.id.inputpsw, "654321");
		tap(find, R.id.confirmfind);
		assertEquals("密码找回成功", toast());
		assertTrue(find.isFinishing());

		// The new password must then work on the login screen.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phonenum, PLAIN_PHONE);
		type(login, R.id.password, "654321");
		tap(login, R.id.login);
		assertTrue(login.isFinishing());
		assertEquals(PLAIN_PHONE, AVUser.getCurrentUser().getUsername());
	}

	@Test
	public void changePasswordOpensWithItsTitleAndGoesBack() {
		ChangePswActivity change = open(ChangePswActivity.class);
		// The expected title keeps the leading spaces exactly as the screen sets them.
		assertEquals("    修改密码", ((TextView) change.findViewById(R.id.title_text_l)).getText().toString());
		assertEquals(View.VISIBLE, change.findViewById(R.id.title_back_iv).getVisibility());
		tap(change, R.id.title_back_iv);
		assertTrue(change.isFinishing());
	}
}
