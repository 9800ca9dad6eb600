package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.app.MApplication;
import cn.obnovan.view.detail.AboutActivity;
import cn.obnovan.view.detail.EditActivity;
import cn.obnovan.view.detail.InfoActivity;
import cn.obnovan.view.detail.JoinActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.view.more.MsgActivity;
import cn.obnovan.view.more.SettingActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14 Me tab, J20 profile, J21 join. */
public class ProfileTest extends AppTestBase {

	private static View meTab(MainActivity main) {
		tap(main, R.id.me_layout);
		return shownTab(main);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AVObject myInfo() {
		return rows("userInfomation", "objectId", MApplication.mAvObject_userinfo.getObjectId()).get(0);
	}

	@Test
	public void signedOutMeTabOffersLogin() {
		MainActivity main = open(MainActivity.class);
		View tab = meTab(main);
		assertTrue(tab.findViewById(R.id.login).isShown());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.title_back_iv).getVisibility());
		tab.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void signedInMeTabShowsProfileListsAndOpensScreens() {
		signIn(PLAIN_PHONE);
		MainActivity main = open(MainActivity.class);
		View tab = meTab(main);
		assertEquals(MApplication.mAvObject_userinfo.getString("nickname"), text(tab, R.id.name));
		assertEquals("2", text(tab, R.id.save_count));
		assertEquals("" + MApplication.mWrite.size(), text(tab, R.id.write_count));
		assertEquals(View.GONE, tab.findViewById(R.id.vip_write_ll).getVisibility());
		ListView list = (ListView) tab.findViewById(R.id.collect);
		assertEquals(2, list.getAdapter().getCount());

		tapRow(list, 0);
		assertEquals(WVActivity.class.getName(), started(main).getComponent().getClassName());
		int[] controls = { R.id.head, R.id.name, R.id.title_back_iv, R.id.title_menu_iv };
		Class<?>[] opened = { InfoActivity.class, InfoActivity.class, MsgActivity.class, SettingActivity.class };
		for (int i = 0; i < controls.length; i++) {
			tab.findViewById(controls[i]).performClick();
			assertEquals(opened[i].getName(), started(main).getComponent().getClassName());
		}

		signIn(VIP_PHONE);
		View vipTab = meTab(open(MainActivity.class));
		assertEquals(View.VISIBLE, vipTab.findViewById(R.id.vip_write_ll).getVisibility());
		vipTab.findViewById(R.id.write_ll).performClick();
		assertEquals(MApplication.mWrite.size(), ((ListView) vipTab.findViewById(R.id.collect)).getAdapter().getCount());
		assertTrue(MApplication.mWrite.size() > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileSavesSexNicknameAndHeadImage() throws Exception {
		signIn(PLAIN_PHONE);
		InfoActivity info = open(InfoActivity.class);
		assertEquals(MApplication.mAvObject_userinfo.getString("nickname"), text(info.getWindow().getDecorView(), R.id.nicktv));

		tap(info, R.id.info_sexy);
		sheetRow(2).performClick();
		idle();
		assertEquals("保存成功", toast());
		assertEquals("男", text(info.getWindow().getDecorView(), R.id.sexytv));
		assertEquals("male", myInfo().getString("sex"));

		tap(info, R.id.info_nick);
		Intent editIntent = started(info);
		assertEquals(false, editIntent.getBooleanExtra("EDIT_TYPE", true));
		EditActivity edit = open(EditActivity.class, editIntent);
		type(edit, R.id.input, "新昵称");
		tap(edit, R.id.title_menu_tv);
		assertEquals("保存成功", toast());
		assertEquals(100, shadowOf(edit).getResultCode());
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("新昵称", text(info.getWindow().getDecorView(), R.id.nicktv));
		assertEquals("新昵称", myInfo().getString("nickname"));

		File photo = new File(info.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(info, R.id.info_head);
		sheetRow(2).performClick();
		Intent pick = started(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		assertEquals("保存成功", toast());
		File saved = new File(Uri.parse(myInfo().getAVFile("headImage").getUrl()).getPath());
		assertTrue(saved.exists());
		assertEquals(photo.length(), saved.length());
	}

	/** A row of the bottom sheet shown last: 0 is cancel. */
	private static View sheetRow(int index) {
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		return ((ViewGroup) shadowOf(sheet).getView()).getChildAt(index);
	}

	@Test
	public void joinSavesTheApplicationOfTheUser() throws Exception {
		signIn(PLAIN_PHONE);
		AboutActivity about = open(AboutActivity.class);
		tap(about, R.id.btn_join);
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertTrue(about.isFinishing());
		JoinActivity join = follow(about);
		int[] fields = { R.id.edit_name, R.id.edit_nick, R.id.edit_phone, R.id.edit_email, R.id.edit_intro };
		for (int field : fields) {
			type(join, field, "x" + field);
		}
		tap(join, R.id.submit);
		assertEquals("提交申请成功，请等待审核", toast());
		AVObject application = rows("Application", "name", "x" + R.id.edit_name).get(0);
		assertEquals(AVUser.getCurrentUser().getObjectId(), application.getAVObject("userObject").getObjectId());
		assertEquals("x" + R.id.edit_email, application.getString("email"));
		assertTrue(join.isFinishing());
	}
}
