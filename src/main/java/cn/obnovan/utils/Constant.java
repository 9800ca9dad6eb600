/*
 * Holds shared keys for Intent and Bundle extras, request codes and a storage root path. The path
 * is resolved once, when the class loads.
 */
package cn.obnovan.utils;

import android.os.Environment;

public class Constant {

	/**
	 * 新建交互
	 */
	public final static String EDIT_TYPE = "EDIT_TYPE";
	/**
	 * The two codes are different values, so a receiver can tell which kind of edit was requested.
	 */
	public final static int EDIT_TYPE_CODE_0 = 0x64; // 新建文章的专辑入口
	public final static int EDIT_TYPE_CODE_1 = 0x65; // 新建专辑

	public final static String ARTICLE_TITLE = "ARTICLE_TITLE"; // 主标题
	public final static String ARTICLE_TITLE_SUB = "ARTICLE_TITLE_SUB"; // 副标题
	public final static String ARTICLE_IMG = "ARTICLE_IMG"; // 专辑封面
	public final static String ARTICLE_ID = "ARTICLE_ID"; // 专辑id


	public final static String URL = "URL";
	public final static String SELECT = "SELECT";
	public final static String FIND = "FIND";
	
	public static String SDCARD_ROOT_BASE;
	public static String PHOTOPATH = "/Meetu/camera/"; // 相机存储目录





	public final static String KINDS = "KINDS"; // 标签

	public final static String SEARCH_KEY = "SEARCH_KEY";

	static {
		// Runs once, on first use of the class, so the value is fixed for the life of the process.
		SDCARD_ROOT_BASE = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

}
