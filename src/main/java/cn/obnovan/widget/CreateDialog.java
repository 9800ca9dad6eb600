package cn.obnovan.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obnovan.R;

/**
 * Builds and closes the app's waiting and alert dialogs.
 */
public class CreateDialog {

	/**
	 * Shows a spinner until dismiss is called. Every caller passes an empty message, which the
	 * spinner layout has no place for.
	 */
	public static MDialog waitingDialog(Context context, String msg) {
		MDialog dialog = new MDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_waiting);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a title and a message (a null one is hidden) with a confirm button and, when
	 * cancelText is not empty, a cancel button.
	 */
	public static MDialog alertDialog(Context context, String title, String message, String cancelText,
			String confirmText, View.OnClickListener cancel, View.OnClickListener confirm) {
		MDialog dialog = new MDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_alert);
		showText((TextView) dialog.findViewById(R.id.alert_dialog_title), title);
		showText((TextView) dialog.findViewById(R.id.alert_dialog_message), message);
		TextView cancelBtn = (TextView) dialog.findViewById(R.id.alert_dialog_cancel_btn);
		if (TextUtils.isEmpty(cancelText)) {
			cancelBtn.setVisibility(View.GONE);
			dialog.findViewById(R.id.alert_dialog_middle).setVisibility(View.GONE);
		} else {
			cancelBtn.setText(cancelText);
			cancelBtn.setOnClickListener(cancel);
		}
		TextView confirmBtn = (TextView) dialog.findViewById(R.id.alert_dialog_confirm_btn);
		confirmBtn.setText(confirmText);
		confirmBtn.setOnClickListener(confirm);
		dialog.show();
		return dialog;
	}

	private static void showText(TextView view, String text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	/**
	 * Closes the dialog if it is still showing and its activity is alive.
	 */
	public static void dismiss(Activity activity, MDialog dialog) {
		if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
