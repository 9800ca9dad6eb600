/*
 * Tests of the search screen and its results. The search screen refuses an empty keyword;
 * otherwise it keeps the keyword in PreferenceHelper's search history and starts the results
 * screen with a SEARCH_KEY extra. The results test works out the expected count from stored
 * Article rows and then narrows the results with the kind popup.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.utils.PreferenceHelper;
import cn.obnovan.view.more.SearchActivity;
import cn.obnovan.view.more.SearchDetailActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVObject;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J8 search, J9 search results. */
public class SearchTest extends AppTestBase {

	@Test
	public void keywordIsKeptInTheHistoryAndOpensItsResults() {
		SearchActivity search = open(SearchActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.search_et);
		// Firing the search action with nothing typed must show a toast and start nothing.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入目的地搜索", toast());
		assertNull(started(search));

		keyword.setText("云南");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = started(search);
		assertEquals(SearchDetailActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("云南", results.getStringExtra("SEARCH_KEY"));
		assertEquals(Arrays.asList("云南"), PreferenceHelper.getSearchHistory());

		// A new search screen reads the saved history, and its one row reopens results for the
		// same keyword.
		SearchActivity again = open(SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.search_list);
		assertEquals(1, history.getAdapter().getCount());
		tapRow(history, 0);
		assertEquals("云南", started(again).getStringExtra("SEARCH_KEY"));
	}

	@Test
	public void resultsCountMatchesAndTheKindPopupSearchesAgain() {
		// The keyword is the first article's destination, so at least that article matches.
		String destination = rows("Article", null, null).get(0).getString("destination");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class);
		intent.putExtra("SEARCH_KEY", destination);
		SearchDetailActivity results = open(SearchDetailActivity.class, intent);
		int matching = 0;
		// An article matches when its destination or title contains the keyword. The title menu
		// must show that count followed by the articles suffix.
		for (AVObject article : rows("Article", null, null)) {
			if (article.getString("destination").contains(destination) || article.getString("title").contains(destination)) {
				matching++;
			}
		}
		assertEquals(matching + "篇游记", ((TextView) results.findViewById(R.id.title_menu_tv)).getText().toString());
		ListView list = (ListView) results.findViewById(R.id.kind_detail);
		assertEquals(matching, list.getAdapter().getCount());

		// Result items are maps, not AVObjects, so objectId and relationshipstring are read by
		// key.
		HashMap<?, ?> first = (HashMap<?, ?>) list.getAdapter().getItem(0);
		tapRow(list, 0);
		Intent article = started(results);
		assertEquals(WVActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(first.get("objectId"), article.getStringExtra("ARTICLE_ID"));

		String[] kinds = results.getResources().getStringArray(R.array.kinds_names);
		// Starts at 1 to skip the all-kinds entry and stops at the first kind whose first two
		// characters appear in the first result's relationships, so at least that result fits the
		// chosen kind.
		int kind = 1;
		while (!first.get("relationshipstring").toString().contains(kinds[kind].substring(0, 2))) {
			kind++;
		}
		tap(results, R.id.choose_left);
		tapRow((ListView) inPopup(R.id.kind_item), kind);
		// Filtering may only shrink the list. Every remaining row must contain the kind's first or
		// second pair of characters.
		assertTrue(list.getAdapter().getCount() <= matching);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String relationships = ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("relationshipstring").toString();
			assertTrue(relationships.contains(kinds[kind].substring(0, 2)) || relationships.contains(kinds[kind].substring(2, 4)));
		}
	}
}
