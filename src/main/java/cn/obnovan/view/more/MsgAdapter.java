/*
 * Binds each message AVObject of the given list to a row: its content field as the text, and its
 * creation time, turned from milliseconds into seconds, handed to IntentUtils.showRelativeTime,
 * which fills the time view. Row views are reused when the list recycles them.
 */
package cn.obnovan.view.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.utils.IntentUtils;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * Message rows: the message's content and when it was sent, relative to now.
 */
public class MsgAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held as given, so later changes to the caller's list show once the adapter is notified.
	 */
	private List<AVObject> mList;

	public MsgAdapter(Context context, List<AVObject> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
		}
		AVObject message = mList.get(position);
		((TextView) convertView.findViewById(R.id.msg)).setText(message.getString("content"));
		// Integer division drops the milliseconds: a time of 90500 ms becomes 90 s.
		IntentUtils.showRelativeTime(message.getCreatedAt().getTime() / 1000L,
				(TextView) convertView.findViewById(R.id.time));
		return convertView;
	}
}
