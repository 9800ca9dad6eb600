/*
 * Tests the VIPs tab of MainActivity and the VIP page FindActivity against stored userInfomation
 * rows. vipsByZan builds the expected order, most liked first. The tab's header is compared with
 * the first of these and the grid with the rest, and clicks are followed to the intents they
 * start. Without a signed-in user, both the like icon and the join menu lead to LoginActivity.
 * With one, a like raises the VIP's zanCount and a second click takes it back. For a signed-in
 * VIP, the join menu shows an alert instead of opening AboutActivity.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.view.detail.AboutActivity;
import cn.obnovan.view.detail.FindActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J12 VIPs tab with likes and the join menu, J13 VIP page. */
public class VipTest extends AppTestBase {

	private static List<AVObject> vipsByZan() {
		List<AVObject> vips = rows("userInfomation", "vip", true);
		Collections.sort(vips, new Comparator<AVObject>() {
			@Override
			public int compare(AVObject a, AVObject b) {
				// Subtraction gives descending zanCount; for counts 12 and 5 it returns 5 - 12 =
				// -7, so the 12 comes first.
				return b.getInt("zanCount") - a.getInt("zanCount");
			}
		});
		return vips;
	}

	private static View openVipTab(MainActivity main) {
		tap(main, R.id.find_layout);
		// Advances the main-looper clock by 500 ms, so tasks the tab posts with a delay up to then
		// have run before its views are read.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		return shownTab(main);
	}

	private static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void vipTabShowsTheFirstVipAndTheRestAndOpensThem() {
		List<AVObject> vips = vipsByZan();
		MainActivity main = open(MainActivity.class);
		View tab = openVipTab(main);
		assertEquals(vips.get(0).getString("nickname"), text(tab, R.id.nick));
		// The count is shown as text, so the int is turned into a string before comparing.
		assertEquals("" + vips.get(0).getInt("zanCount"), text(tab, R.id.zan));
		GridView grid = (GridView) tab.findViewById(R.id.list);
		// The header holds the first VIP, so the grid has one fewer item than there are VIPs.
		assertEquals(vips.size() - 1, grid.getAdapter().getCount());

		// Any VIP opens FindActivity with its objectId in FIND; grid row 0 is the second VIP.
		tab.findViewById(R.id.headcontent).performClick();
		Intent first = started(main);
		assertEquals(FindActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(vips.get(0).getObjectId(), first.getStringExtra("FIND"));
		tapRow(grid, 0);
		assertEquals(vips.get(1).getObjectId(), started(main).getStringExtra("FIND"));

		// Nobody is signed in here, so both the like icon and the join menu send the user to
		// LoginActivity.
		tab.findViewById(R.id.zanic).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		tab.findViewById(R.id.title_menu_tv).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void likeAndUnlikeMoveZanCountAndTheIcon() {
		signIn(PLAIN_PHONE);
		AVObject vip = vipsByZan().get(0);
		View tab = openVipTab(open(MainActivity.class));

		tab.findViewById(R.id.zanic).performClick();
		// Lets the like's queued work run before the toast and the stored row are read.
		idle();
		assertEquals("已赞", toast());
		// The row is read again from the store; a count of 7 must now be 8, and the second click
		// below brings it back to 7.
		assertEquals(vip.getInt("zanCount") + 1, rows("userInfomation", "objectId", vip.getObjectId()).get(0).getInt("zanCount"));
		assertEquals(R.drawable.ic_zaned, shadowOf(((ImageView) tab.findViewById(R.id.zanic)).getDrawable()).getCreatedFromResId());

		tab.findViewById(R.id.zanic).performClick();
		idle();
		assertEquals("已取消赞", toast());
		assertEquals(vip.getInt("zanCount"), rows("userInfomation", "objectId", vip.getObjectId()).get(0).getInt("zanCount"));
		assertEquals(R.drawable.ic_zan_w, shadowOf(((ImageView) tab.findViewById(R.id.zanic)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void likeWithNoVipShownDoesNothing() {
		// Every VIP is made a plain user, so the tab has no first VIP to like.
		for (AVObject vip : rows("userInfomation", "vip", true)) {
			vip.put("vip", false);
			saved(vip);
		}
		signIn(PLAIN_PHONE);
		View tab = openVipTab(open(MainActivity.class));
		tab.findViewById(R.id.zanic).performClick();
		idle();
		// With no VIP to like, the click must show no toast.
		assertNull(toast());
	}

	@Test
	public void joinMenuOpensAboutForAUserAndAlertsAVip() {
		signIn(PLAIN_PHONE);
		MainActivity main = open(MainActivity.class);
		// A signed-in user who is not a VIP is sent to AboutActivity by the join menu.
		openVipTab(main).findViewById(R.id.title_menu_tv).performClick();
		assertEquals(AboutActivity.class.getName(), started(main).getComponent().getClassName());

		signIn(VIP_PHONE);
		MainActivity vipMain = open(MainActivity.class);
		openVipTab(vipMain).findViewById(R.id.title_menu_tv).performClick();
		// Robolectric returns the dialog shown last, here the alert for the VIP.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("您已经是觅客了，赶紧去发表游记吧", ((TextView) alert.findViewById(R.id.alert_dialog_title)).getText().toString());
		// Confirming must dismiss the alert.
		alert.findViewById(R.id.alert_dialog_confirm_btn).performClick();
		assertTrue(!alert.isShowing());
	}

	@Test
	public void vipPageShowsTheProfileAndWrittenArticles() {
		AVObject vip = vipsByZan().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class);
		intent.putExtra("FIND", vip.getObjectId());
		FindActivity page = open(FindActivity.class, intent);
		View root = page.getWindow().getDecorView();
		assertEquals(vip.getString("nickname"), text(root, R.id.name));
		assertEquals(vip.getString("userDesc"), text(root, R.id.sign));
		// Only the exact value male expects the male icon; any other or missing sex expects
		// female.
		assertEquals("male".equals(vip.getString("sex")) ? R.drawable.male : R.drawable.female,
				StartTest.drawableOf(page, R.id.sexy));
		ListView written = (ListView) page.findViewById(R.id.collect);
		// The VIP must have written at least one article, and the count shown beside the list must
		// equal the adapter's count.
		assertTrue(written.getAdapter().getCount() > 0);
		assertEquals("" + written.getAdapter().getCount(), text(root, R.id.write_count));

		tapRow(written, 0);
		Intent article = started(page);
		assertEquals(WVActivity.class.getName(), article.getComponent().getClassName());
		// Tapping an article opens WVActivity with that article's objectId in ARTICLE_ID.
		assertEquals(((AVObject) written.getAdapter().getItem(0)).getObjectId(), article.getStringExtra("ARTICLE_ID"));
	}

	@Test
	public void pageOfAUserWithoutHeadImageShowsTheProfile() {
		// A fresh row with only a nickname and no headImage must still show its name on the page.
		AVObject user = new AVObject("userInfomation");
		user.put("nickname", "新人");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class);
		intent.putExtra("FIND", saved(user).getObjectId());
		assertEquals("新人", text(open(FindActivity.class, intent).getWindow().getDecorView(), R.id.name));
	}
}
