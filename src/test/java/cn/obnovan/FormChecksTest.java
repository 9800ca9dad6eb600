/*
 * Drives each input form with its fields empty, taps its submit control and checks the refusal
 * toast for the first field still empty, then fills that field and taps again until every field is
 * filled. assertRefusedInTurn holds this shared loop. The register and find-password tests first
 * check the verify-code button's own refusal, then run the loop on the same activity.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.obnovan.view.detail.EditActivity;
import cn.obnovan.view.detail.JoinActivity;
import cn.obnovan.view.enter.FindPswActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.RegistActivity;
import cn.obnovan.view.more.FeedbackActivity;

import org.junit.Test;

/** Each form refuses its empty fields in turn, naming the first one, and stays open. */
public class FormChecksTest extends AppTestBase {

	/** Taps the button with the fields filled one by one, checking the toast before each fill. */
	private static void assertRefusedInTurn(Activity form, int button, int[] fields, String[] toasts) {
		// Toast i is checked before field i is filled, so each tap sees fields 0 to i-1 holding
		// "1" and field i empty. For example, login's first tap sees both fields empty and its
		// second sees only the password empty. Both arrays must be the same length and follow the
		// form's own check order.
		for (int i = 0; i < fields.length; i++) {
			tap(form, button);
			assertEquals(toasts[i], toast());
			type(form, fields[i], "1");
		}
		// Only the refusals are checked: the last field is typed but never submitted, so the form
		// must still be open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void login() {
		assertRefusedInTurn(open(LoginActivity.class), R.id.login, new int[] { R.id.phonenum, R.id.password },
				new String[] { "请输入手机号", "请输入密码" });
	}

	@Test
	public void register() {
		RegistActivity regist = open(RegistActivity.class);
		// The verify-code button checks the phone field first, and that field is still empty here.
		tap(regist, R.id.getverify);
		assertEquals("请输入正确的手机号", toast());
		// The phone field is still empty, so the first refusal from the register button matches
		// the one the verify button just gave.
		assertRefusedInTurn(regist, R.id.regist, new int[] { R.id.setphonenum, R.id.setpassword, R.id.setverify },
				new String[] { "请输入正确的手机号", "请输入密码", "请输入验证码" });
	}

	@Test
	public void findPassword() {
		FindPswActivity find = open(FindPswActivity.class);
		tap(find, R.id.verify);
		assertEquals("请输入手机号", toast());
		assertRefusedInTurn(find, R.id.confirmfind, new int[] { R.id.inputverify, R.id.inputpsw },
				new String[] { "请输入验证码", "请输入新密码" });
	}

	@Test
	public void join() {
		assertRefusedInTurn(open(JoinActivity.class), R.id.submit,
				new int[] { R.id.edit_name, R.id.edit_nick, R.id.edit_phone, R.id.edit_email, R.id.edit_intro },
				new String[] { "请输入真实姓名", "请输入昵称", "请输入手机号", "请输入邮箱", "请输入个人简介" });
	}

	@Test
	public void feedback() {
		assertRefusedInTurn(open(FeedbackActivity.class), R.id.submit,
				new int[] { R.id.fb_input, R.id.fb_phone, R.id.fb_email },
				new String[] { "请填写反馈内容", "请填写反馈电话", "请填写反馈邮箱" });
	}

	@Test
	public void edit() {
		assertRefusedInTurn(open(EditActivity.class), R.id.title_menu_tv, new int[] { R.id.input },
				new String[] { "请输入" });
	}
}
