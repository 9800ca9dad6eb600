/*
 * Shows each string of the month list as one text cell, reusing recycled cell views, and paints
 * the cell whose position equals mSelectItem in the selected colours and every other cell in the
 * plain ones. setSelectItem stores the position and invalidates the data set, so the grid rebinds
 * every visible cell, which both moves the highlight and, with -1, clears it.
 */
package cn.obnovan.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obnovan.R;

import java.util.List;

/**
 * Month cells of the time popup. No cell is highlighted until setSelectItem is called, and -1
 * clears the highlight again.
 */
public class KindTimeAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private int mSelectItem = -1;

	public KindTimeAdapter(Context context, List<String> list) {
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

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
		// Invalidating rather than only notifying a change makes the grid drop and rebuild its
		// cells, so the old highlighted cell is repainted too.
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kindtime, null);
		}
		// Both branches below set background and text colour, because a recycled view still
		// carries the colours of the position it showed before.
		TextView text = (TextView) convertView.findViewById(R.id.kind_time_text);
		text.setText(mList.get(position));
		// Same colours as the all-months item in the activities.
		if (mSelectItem == position) {
			text.setBackgroundColor(mContext.getResources().getColor(R.color.tab_pressed));
			text.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			text.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
			text.setTextColor(mContext.getResources().getColor(R.color.bg_hint));
		}
		return convertView;
	}
}
