/*
 * Shows each keyword of the given list as one row in its search_place text view, in list order,
 * reusing recycled row views; getItem returns the keyword and getItemId its position.
 */
package cn.obnovan.view.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnovan.R;

import java.util.List;

/**
 * Search history rows, in the order of the list it is given.
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as the caller's list itself, so edits to it show here after the adapter is notified.
	 */
	private List<String> mList;

	public SearchAdapter(Context context, List<String> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
		}
		((TextView) convertView.findViewById(R.id.search_place)).setText(mList.get(position));
		return convertView;
	}
}
