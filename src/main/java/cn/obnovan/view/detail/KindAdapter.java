/*
 * Adapts a list of strings to item_kind rows, splitting each string into a two-character left
 * label and a two-character right label, and highlights one selected row. setSelectItem moves the
 * highlight and makes the list rebuild its rows.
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

public class KindAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectItem is called.
	 */
	private int mSelectItem;

	public KindAdapter(Context context, List<String> list) {
		mContext =context;
		mList =list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kind, null);
			holder.kind_item_ll =(LinearLayout) convertView.findViewById(R.id.kind_item_ll);
			holder.kind_text_l =(TextView)convertView.findViewById(R.id.kind_text_l);
			holder.kind_text_r =(TextView)convertView.findViewById(R.id.kind_text_r);
			holder.kind_text_d =convertView.findViewById(R.id.kind_text_d);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder)convertView.getTag();
		}
		// Every string needs at least four characters, or substring throws. For example, "ABCDE"
		// shows AB on the left and CD on the right, and the E is dropped.
		holder.kind_text_l.setText(mList.get(position).substring(0, 2));
		holder.kind_text_r.setText(mList.get(position).substring(2, 4));
		// kind_text_d is hidden on the first row only. Both branches set visibility because
		// recycled views keep their last state.
		if(position==0){
			holder.kind_text_d.setVisibility(View.GONE);
		}else{
			holder.kind_text_d.setVisibility(View.VISIBLE);
		}
		if(mSelectItem==position){
			holder.kind_item_ll.setBackgroundColor(mContext.getResources().getColor(R.color.tab_pressed));
		}else{
			holder.kind_item_ll.setBackgroundColor(mContext.getResources().getColor(R.color.bg_transparent));
		}
		return convertView;
	}
	
	private class ViewHolder{
		LinearLayout kind_item_ll;
		TextView kind_text_l,kind_text_r;
		View kind_text_d;
	}
	
	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
		// notifyDataSetInvalidated marks the data as no longer valid, so the list redraws its rows
		// with the new highlight.
		notifyDataSetInvalidated();
	}
	
}
