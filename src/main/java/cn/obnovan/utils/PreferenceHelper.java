/*
 * Stores the search history as one JSON array string under the search_history key of the app's
 * "obnovan" preferences file, reached through MApplication's context. setSearchHistory writes the
 * whole list at once, and getSearchHistory parses it back in the same order.
 */
package cn.obnovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obnovan.app.MApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved preferences.
 */
public class PreferenceHelper {

	private static final String SEARCH_HISTORY = "search_history";

	private static SharedPreferences preferences() {
		return MApplication.mContext.getSharedPreferences("obnovan", Context.MODE_PRIVATE);
	}

	/**
	 * The searched keywords in the order they were saved, or null when none were saved.
	 */
	public static List<String> getSearchHistory() {
		String saved = preferences().getString(SEARCH_HISTORY, null);
		if (saved == null) {
			return null;
		}
		List<String> history = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				history.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Text that does not parse as a JSON array is treated like no saved history instead of
			// throwing.
			return null;
		}
		return history;
	}

	public static void setSearchHistory(List<String> history) {
		// commit writes synchronously, so a getSearchHistory right after this sees the new list.
		preferences().edit().putString(SEARCH_HISTORY, new JSONArray(history).toString()).commit();
	}
}
