/*
 * Robolectric tests of the main screen: the two banner scrollers, the kind shortcuts and search
 * icon, the featured tab's collection list and the collection detail screen. Each test opens
 * activities through the AppTestBase helpers, taps views, and checks the intent of the activity
 * last started. It also checks the selection kept in MApplication's static fields against rows
 * that rows() reads back from stored data. Some tests change stored rows with saved() before
 * opening the main screen, so the screen loads the altered data.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obnovan.app.MApplication;
import cn.obnovan.view.detail.KindDetailActivity;
import cn.obnovan.view.detail.SelectDetailActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.view.enter.SplashActivity;
import cn.obnovan.view.more.SearchActivity;
import cn.obnovan.widget.MyImgScroll;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** J3 home banners, J4 home shortcuts, J5 featured tab, J6 collection. */
public class HomeTest extends AppTestBase {

	@Test
	public void bannersTurnEveryEightSecondsAndOpenTheirPage() throws Exception {
		// Starting from the splash screen and following the activity it launches builds the
		// banners as they are at startup. Two dots means the first banner has two pages.
		MainActivity main = follow(open(SplashActivity.class));
		MyImgScroll collections = (MyImgScroll) main.findViewById(R.id.adv_scr_0);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.adv_vb_0);
		assertEquals(2, dots.getChildCount());
		assertEquals(0, collections.getCurIndex());

		// Moving the main looper's clock forward eight seconds must advance the scroller from page
		// 0 to page 1. The dot at the current index must then use ic_point and the other dot must
		// use dot.
		shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
		assertEquals(1, collections.getCurIndex());
		assertEquals(R.drawable.ic_point, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// The pages are the scroller's children in page order; the one shown is tapped.
		((ViewGroup) collections.getChildAt(collections.getCurIndex())).getChildAt(0).performClick();
		assertEquals(SelectDetailActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(MApplication.recommendColletion.get(1).getAVObject("collection").getObjectId(),
				MApplication.mAvObject_Select.getObjectId());

		// The article banner is tapped at whatever page it is on. The extras are compared with the
		// recommendArticle row at that same index.
		MyImgScroll articles = (MyImgScroll) main.findViewById(R.id.adv_scr_1);
		((ViewGroup) articles.getChildAt(articles.getCurIndex())).getChildAt(0).performClick();
		Intent article = started(main);
		assertEquals(WVActivity.class.getName(), article.getComponent().getClassName());
		AVObject shown = MApplication.recommendArticle.get(articles.getCurIndex()).getAVObject("article");
		assertEquals(shown.getObjectId(), article.getStringExtra("ARTICLE_ID"));
		assertEquals(shown.getString("title"), article.getStringExtra("ARTICLE_TITLE"));
	}

	@Test
	public void kindIconsOpenTheirKindAndSearchOpensSearch() {
		MainActivity main = open(MainActivity.class);
		String[] kinds = main.getResources().getStringArray(R.array.kinds_names);
		int[] icons = { R.id.find_all, R.id.kinds_0, R.id.kinds_1, R.id.kinds_2, R.id.kinds_3 };
		// icons[i] pairs with kinds_names[i], so find_all carries the first name. The assertion
		// after the loop pins that name to the all-kinds label.
		for (int i = 0; i < icons.length; i++) {
			tap(main, icons[i]);
			Intent intent = started(main);
			assertEquals(KindDetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(kinds[i], intent.getStringExtra("KINDS"));
		}
		assertEquals("全部分类", kinds[0]);
		tap(main, R.id.search);
		assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void featuredTabListsThePosCollectionFirstAndOpensCollections() {
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.select_layout);
		ListView list = (ListView) main.findViewById(R.id.select_detail);
		// The list must hold every Collection row, and its first item must be the one that carries
		// a pos value.
		assertEquals(rows("Collection", null, null).size(), list.getAdapter().getCount());
		assertNotNull(((AVObject) list.getAdapter().getItem(0)).get("pos"));

		// Row 1 is tapped rather than row 0, so the stored selection is checked against a
		// collection other than the pos one.
		tapRow(list, 1);
		assertEquals(SelectDetailActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(((AVObject) list.getAdapter().getItem(1)).getObjectId(), MApplication.mAvObject_Select.getObjectId());

		shownTab(main).findViewById(R.id.title_menu_iv).performClick();
		assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void featuredTabWithoutAPosCollectionListsTheOthers() {
		// Clearing pos on the row whose pos is 0 leaves no row to place first. The list must still
		// show every Collection.
		AVObject featured = rows("Collection", "pos", 0).get(0);
		featured.put("pos", null);
		saved(featured);
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.select_layout);
		assertEquals(rows("Collection", null, null).size(),
				((ListView) main.findViewById(R.id.select_detail)).getAdapter().getCount());
	}

	@Test
	public void aFeaturedRowWithoutBackgroundUrlDropsTheRecycledPicture() {
		// This collection's background map has a name but no url. The test asserts it is listed
		// last.
		AVObject bare = new AVObject("Collection");
		bare.put("background", Collections.singletonMap("name", "bare.jpg"));
		saved(bare);
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.select_layout);
		ListView list = (ListView) main.findViewById(R.id.select_detail);
		// Row 0 builds a view that may start loading a picture. Rebinding that same view to the
		// last row, which has no url, must leave the image loader with no URI for the picture
		// view.
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(list.getAdapter().getCount() - 1, row, list);
		assertEquals(bare.getObjectId(), ((AVObject) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getObjectId());
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.select_img)));
	}

	@Test
	public void collectionListsItsArticlesAndOpensOne() {
		// The first Collection with displayTitle true becomes the selection the detail screen
		// reads. Its items list holds article object ids, and every listed article's id must be
		// one of them.
		MApplication.mAvObject_Select = rows("Collection", "displayTitle", true).get(0);
		List<?> items = MApplication.mAvObject_Select.getList("items");
		SelectDetailActivity detail = open(SelectDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.selectlist);
		assertEquals(items.size(), list.getAdapter().getCount());
		for (int i = 0; i < items.size(); i++) {
			assertTrue(items.contains(((AVObject) list.getAdapter().getItem(i)).getObjectId()));
		}

		tapRow(list, 0);
		Intent article = started(detail);
		assertEquals(WVActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(((AVObject) list.getAdapter().getItem(0)).getObjectId(), article.getStringExtra("ARTICLE_ID"));
	}
}
