package cn.obnovan.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog, built by CreateDialog with a theme of its own.
 */
public class MDialog extends Dialog {

	public MDialog(Context context, int theme) {
		super(context, theme);
	}
}
