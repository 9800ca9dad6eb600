/*
 * Tests of the kind screen, which is opened with a KINDS extra naming one entry of kinds_names.
 * shown() reads the items of the screen's list adapter, while linked() and ids() work out from
 * stored Article rows what the screen should show. Each test compares the two after tapping the
 * popups for kind, destination and month. The destination and month filters are tried alone,
 * together, and after a kind switch.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.obnovan.view.detail.KindDetailActivity;
import cn.obnovan.view.more.SearchActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J7 kind list, and its destination and month filters. */
public class KindTest extends AppTestBase {

	private static KindDetailActivity openKind(String kind) {
		// The KINDS extra chooses which kind the screen loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KindDetailActivity.class);
		intent.putExtra("KINDS", kind);
		return open(KindDetailActivity.class, intent);
	}

	private static List<AVObject> shown(KindDetailActivity activity) {
		// Reads every adapter item rather than the child views, so rows not laid out yet are still
		// counted.
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.kind_detail);
		List<AVObject> shown = new ArrayList<AVObject>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((AVObject) list.getAdapter().getItem(i));
		}
		return shown;
	}

	/** Whether the article links to a Relationship named one of the names. */
	private static boolean linked(AVObject article, String... names) {
		// Every relationship entry is cast to AVObject. Any name match returns true, and an empty
		// list returns false.
		for (Object relationship : article.getList("relationship")) {
			for (String name : names) {
				if (name.equals(((AVObject) relationship).getString("name"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void kindListsItsArticlesNewestFirstAndTheTitlePopupSwitchesKind() {
		String[] kinds = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.kinds_names);
		KindDetailActivity activity = openKind(kinds[1]);
		List<AVObject> shown = shown(activity);
		int expected = 0;
		for (AVObject article : rows("Article", null, null)) {
			// A kind name is matched by its first two characters and by its next two, each as a
			// separate Relationship name, so an article linked to either one counts. Requiring at
			// least one match keeps the size check from passing on an empty result.
			if (linked(article, kinds[1].substring(0, 2), kinds[1].substring(2, 4))) {
				expected++;
			}
		}
		assertTrue(expected > 0);
		assertEquals(expected, shown.size());
		// Newest first means no createdAt comes after the one before it; equal times are allowed.
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(!shown.get(i).getCreatedAt().after(shown.get(i - 1).getCreatedAt()));
		}

		tapRow((ListView) activity.findViewById(R.id.kind_detail), 0);
		Intent article = started(activity);
		assertEquals(WVActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(shown.get(0).getObjectId(), article.getStringExtra("ARTICLE_ID"));

		tap(activity, R.id.title_text_ll);
		// Row 0 of the title popup is the first kind, which must list every Article.
		tapRow((ListView) inPopup(R.id.kind_item), 0);
		assertEquals(rows("Article", null, null).size(), shown(activity).size());

		tap(activity, R.id.title_menu_iv);
		assertEquals(SearchActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void destinationAndMonthFiltersWorkApartAndTogether() {
		KindDetailActivity activity = openKind("全部分类");
		List<AVObject> all = rows("Article", null, null);
		// ids() builds sets, so these checks compare membership only, not order.
		assertEquals(ids(all, null, 0), ids(shown(activity), null, 0));

		tap(activity, R.id.choose_left);
		ListView destinations = inPopup(R.id.kind_item);
		assertEquals("全部", destinations.getAdapter().getItem(0));
		// Row 0 of the destination popup is the any-destination entry, so row 1 is the first real
		// destination.
		String destination = (String) destinations.getAdapter().getItem(1);
		tapRow(destinations, 1);
		assertEquals(ids(all, destination, 0), ids(shown(activity), null, 0));
		tapRow((ListView) activity.findViewById(R.id.kind_detail), 0);
		assertEquals(shown(activity).get(0).getObjectId(), started(activity).getStringExtra("ARTICLE_ID"));

		// The month grid starts at cell 0, so month m is tapped at cell m - 1; for example, month
		// 5 is cell 4.
		int month = shown(activity).get(0).getInt("month");
		tap(activity, R.id.choose_right);
		tapRow((GridView) inPopup(R.id.kind_time_item), month - 1);
		assertEquals(ids(all, destination, month), ids(shown(activity), null, 0));

		tap(activity, R.id.choose_left);
		tapRow((ListView) inPopup(R.id.kind_item), 0);
		assertEquals(ids(all, null, month), ids(shown(activity), null, 0));

		tap(activity, R.id.choose_right);
		inPopup(R.id.all_month).performClick();
		// The all-months control clears the month filter; idle() runs the pending work before the
		// list is read.
		idle();
		assertEquals(ids(all, null, 0), ids(shown(activity), null, 0));

		// Another kind starts without the month picked before.
		tap(activity, R.id.choose_right);
		tapRow((GridView) inPopup(R.id.kind_time_item), month - 1);
		tap(activity, R.id.title_text_ll);
		tapRow((ListView) inPopup(R.id.kind_item), 0);
		tap(activity, R.id.choose_left);
		tapRow((ListView) inPopup(R.id.kind_item), 0);
		assertEquals(ids(all, null, 0), ids(shown(activity), null, 0));
	}

	@Test
	public void anArticleWhoseAuthorHasNoHeadImageIsListed() {
		// The author is saved without a headImage. The article saved last must head the
		// newest-first list, and its row's head view must be hidden rather than the row left out.
		AVObject author = new AVObject("userInfomation");
		author.put("nickname", "新作者");
		AVObject article = new AVObject("Article");
		article.put("title", "新游记");
		article.put("background", rows("Article", null, null).get(0).getAVFile("background"));
		article.put("authorinformation", saved(author));
		saved(article);
		ListView list = (ListView) openKind("全部分类").findViewById(R.id.kind_detail);
		assertEquals(article.getObjectId(), ((AVObject) list.getAdapter().getItem(0)).getObjectId());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.head).getVisibility());
	}

	/** Ids of the articles with that destination (null: any) and month (0: any). */
	private static Set<String> ids(List<AVObject> articles, String destination, int month) {
		// Both conditions must hold; when both are disabled, every article id is returned.
		Set<String> ids = new HashSet<String>();
		for (AVObject article : articles) {
			if ((destination == null || destination.equals(article.getString("destination")))
					&& (month == 0 || month == article.getInt("month"))) {
				ids.add(article.getObjectId());
			}
		}
		return ids;
	}
}
