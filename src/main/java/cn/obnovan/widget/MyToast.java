package cn.obnovan.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast for the app's one-line messages.
 */
public class MyToast {

	private Context mContext;

	public MyToast(Context context) {
		mContext = context;
	}

	public void showinfo(String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}
}
