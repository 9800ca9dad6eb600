package cn.obnovan.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's stored data, one kind per call.
 */
public class DataCleanManager {

	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * Clears each preferences file in memory as well, so the running app no longer reads the
	 * values, then deletes the files.
	 */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			if (name.endsWith(".xml")) {
				context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear()
						.commit();
			}
		}
		deleteContents(dir);
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
