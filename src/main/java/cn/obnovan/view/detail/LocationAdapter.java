/*
 * Feeds a list view with one row per string: each row shows its string in the left text view,
 * hides the kind_text_d view and paints its background with the pressed-tab color when it is the
 * selected position, otherwise transparent. setSelectItem moves that position and makes the list
 * redraw.
 */
package cn.obnovan.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obnovan.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	/**
	 * Position painted as selected. It starts at 0, so the first row is highlighted until
	 * setSelectItem is called, and a value outside 0..getCount()-1, such as -1, highlights no row.
	 */
	private int mSelectItem;

	public LocationAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		this.mSelectItem = selectItem;
		// Invalidating makes the list rebuild its rows through getView, so the old row loses its
		// highlight and the new one gains it.
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kind, null);
			holder.kind_item_ll = (LinearLayout) convertView.findViewById(R.id.kind_item_ll);
			holder.kind_text_l = (TextView) convertView.findViewById(R.id.kind_text_l);
			holder.kind_text_r = (TextView) convertView.findViewById(R.id.kind_text_r);
			holder.kind_text_d = convertView.findViewById(R.id.kind_text_d);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.kind_text_l.setText(mList.get(position));
		holder.kind_text_d.setVisibility(View.GONE);
		// Both branches set a color because a recycled row keeps whatever background it had
		// before.
		if (mSelectItem == position) {
			holder.kind_item_ll.setBackgroundColor(mContext.getResources().getColor(R.color.tab_pressed));
		} else {
			holder.kind_item_ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout kind_item_ll;
		TextView kind_text_l, kind_text_r;
		View kind_text_d;
	}
}
