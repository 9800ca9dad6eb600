/*
 * Tests of the Me tab, the profile screen and the join flow, mostly with the plain or VIP test
 * user signed in. meTab() switches the main screen to the Me tab and returns its view. myInfo()
 * re-reads the signed-in profile row from storage, so saved changes are checked against stored
 * data. sheetRow() reaches into the last bottom sheet. Results from started screens are handed
 * back through receiveResult or onActivityResult.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import cn.obnovan.utils.Constant;
import cn.obnovan.view.detail.AboutActivity;
import cn.obnovan.view.detail.EditActivity;
import cn.obnovan.view.detail.InfoActivity;
import cn.obnovan.view.detail.JoinActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.view.more.MsgActivity;
import cn.obnovan.view.more.SettingActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J14 Me tab, J20 profile, J21 join. */
public class ProfileTest extends AppTestBase {

	private static View meTab(MainActivity main) {
		// Selects the Me tab before reading the shown tab, so callers get that tab's view.
		tap(main, R.id.me_layout);
		return shownTab(main);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AVObject myInfo() {
		// Looks the row up by object id rather than using the cached MApplication object, so the
		// values are the stored ones.
		return rows("userInfomation", "objectId", MApplication.mAvObject_userinfo.getObjectId()).get(0);
	}

	@Test
	public void signedOutMeTabOffersLogin() {
		MainActivity main = open(MainActivity.class);
		View tab = meTab(main);
		assertTrue(tab.findViewById(R.id.login).isShown());
		// When signed out, the tab hides the title_back_iv control, which opens messages when
		// signed in, and offers login.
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
		// The plain user has two favourites, so the count shows 2 and the list holds two rows. The
		// VIP writing section stays gone.
		assertEquals("2", text(tab, R.id.save_count));
		assertEquals("" + MApplication.mWrite.size(), text(tab, R.id.write_count));
		assertEquals(View.GONE, tab.findViewById(R.id.vip_write_ll).getVisibility());
		ListView list = (ListView) tab.findViewById(R.id.collect);
		assertEquals(2, list.getAdapter().getCount());

		tapRow(list, 0);
		assertEquals(WVActivity.class.getName(), started(main).getComponent().getClassName());
		// controls[i] pairs with opened[i]: the head and the name both open the profile, the back
		// icon opens messages and the menu icon opens settings.
		int[] controls = { R.id.head, R.id.name, R.id.title_back_iv, R.id.title_menu_iv };
		Class<?>[] opened = { InfoActivity.class, InfoActivity.class, MsgActivity.class, SettingActivity.class };
		for (int i = 0; i < controls.length; i++) {
			tab.findViewById(controls[i]).performClick();
			assertEquals(opened[i].getName(), started(main).getComponent().getClassName());
		}

		// For the VIP user, a fresh main screen shows the writing section. Tapping it swaps the
		// list to the user's own writings, which must not be empty.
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
		// Row 2 of the sex sheet is the male choice. The screen shows the display label, while the
		// stored value is male.
		sheetRow(2).performClick();
		idle();
		assertEquals("保存成功", toast());
		assertEquals("男", text(info.getWindow().getDecorView(), R.id.sexytv));
		assertEquals("male", myInfo().getString("sex"));

		tap(info, R.id.info_nick);
		Intent editIntent = started(info);
		// The profile starts the editor with EDIT_TYPE false. The editor's result code 100 and its
		// data are fed back to the profile, which must then show the new nickname.
		assertEquals(false, editIntent.getBooleanExtra("EDIT_TYPE", true));
		EditActivity edit = open(EditActivity.class, editIntent);
		type(edit, R.id.input, "新昵称");
		tap(edit, R.id.title_menu_tv);
		assertEquals("保存成功", toast());
		assertEquals(100, shadowOf(edit).getResultCode());
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("新昵称", text(info.getWindow().getDecorView(), R.id.nicktv));
		assertEquals("新昵称", myInfo().getString("nickname"));

		// A 4 by 4 PNG written to the cache serves as the picked photo. The saved head file must
		// match its length.
		File photo = new File(info.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(info, R.id.info_head);
		sheetRow(2).performClick();
		Intent pick = started(info);
		// Row 2 of the head sheet starts a pick intent, and the photo's URI is handed back to the
		// profile as its result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		assertEquals("保存成功", toast());
		File saved = new File(Uri.parse(myInfo().getAVFile("headImage").getUrl()).getPath());
		assertTrue(saved.exists());
		assertEquals(photo.length(), saved.length());
	}

	@Test
	public void profileShowsPrivateSexAndKeepsItsHeadOnAFailedOrCancelledPhoto() throws Exception {
		// When signed out, tapping the sex row opens no sheet.
		tap(open(InfoActivity.class), R.id.info_sexy);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		signIn(PLAIN_PHONE);
		InfoActivity info = open(InfoActivity.class);
		tap(info, R.id.info_sexy);
		// Row 1 is the private choice. A freshly opened profile screen must show it, which proves
		// it was saved.
		sheetRow(1).performClick();
		idle();
		assertEquals("保密", text(open(InfoActivity.class).getWindow().getDecorView(), R.id.sexytv));

		// The current head URL is kept so the test can prove that neither the failed pick nor the
		// cancelled camera replaces it.
		String head = myInfo().getAVFile("headImage").getUrl();
		tap(info, R.id.info_head);
		sheetRow(2).performClick();
		// The picked file gone.jpg was never created, so saving must fail with the failure toast
		// and leave no progress dialog showing.
		shadowOf(info).receiveResult(started(info), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(info.getCacheDir(), "gone.jpg"))));
		idle();
		assertEquals("保存失败", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// An empty head.jpg already sits at the camera's photo path. A cancelled camera result
		// must not upload it just because it exists.
		File earlier = new File(Constant.SDCARD_ROOT_BASE + Constant.PHOTOPATH, "head.jpg");
		earlier.getParentFile().mkdirs();
		new FileOutputStream(earlier).close();
		// The camera comes back cancelled (it can't be started here, so its result is handed in).
		info.onActivityResult(InfoActivity.CAMERA_WITH_DATA, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(head, myInfo().getAVFile("headImage").getUrl());
	}

	@Test
	public void aFavouriteWithoutBackgroundOrAuthorHeadIsListed() {
		// An Article with no fields is added as the user's third favourite. Binding row 2 into the
		// view built for row 0 must hide its author head.
		AVObject bare = saved(new AVObject("Article"));
		AVObject plain = rows("userInfomation", "mobilePhoneNumber", PLAIN_PHONE).get(0);
		plain.getRelation("MyFavorArticle").add(bare);
		saved(plain);
		signIn(PLAIN_PHONE);
		ListView list = (ListView) meTab(open(MainActivity.class)).findViewById(R.id.collect);
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(2, row, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.head).getVisibility());
	}

	@Test
	public void aUserWithoutProfileRowIsToldTheLoginFailed() {
		// Signs up an account that has no userInfomation row. Signing in with it must show the
		// login-failed toast, and the Me tab must leave no progress dialog showing.
		AVUser user = new AVUser();
		user.setUsername("13800000009");
		user.setPassword("123456");
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		signIn("13800000009");
		assertEquals("登录失败", toast());
		meTab(open(MainActivity.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A row of the bottom sheet shown last: 0 is cancel. */
	private static View sheetRow(int index) {
		// Treats the content view of the latest alert dialog as a flat group of rows indexed from
		// the cancel row at 0.
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		return ((ViewGroup) shadowOf(sheet).getView()).getChildAt(index);
	}

	@Test
	public void joinSavesTheApplicationOfTheUser() throws Exception {
		signIn(PLAIN_PHONE);
		AboutActivity about = open(AboutActivity.class);
		tap(about, R.id.btn_join);
		// The join button finishes the about screen after a delay; 300 ms of looper time is
		// enough, and then follow() opens the join screen it started.
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertTrue(about.isFinishing());
		JoinActivity join = follow(about);
		int[] fields = { R.id.edit_name, R.id.edit_nick, R.id.edit_phone, R.id.edit_email, R.id.edit_intro };
		// Each field gets x followed by its own resource id, so each stored value can be traced to
		// its field. The Application row is found by its name value and must point at the current
		// user.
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
