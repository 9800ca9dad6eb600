/*
 * Binds a list of user maps to grid cells, reading "headImage", "zanCount", "nickname", "userDesc"
 * and "faned" from each row. The owning FindFragment supplies the context for inflating and
 * sizing, and receives icon taps through zanClick with the row's map and the tapped icon. Cells
 * are reused through a tagged ViewHolder, so sizing and view lookups run only when a cell is first
 * inflated.
 */
package cn.obnovan.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;

import com.avos.avoscloud.AVFile;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class FindAdapter extends BaseAdapter {
	
	private FindFragment mFragment;
	private List<HashMap<String, Object>> mList;
	/**
	 * Reassigned on every getView call, so it only means something within that call.
	 */
	private ViewHolder holder;
	private RelativeLayout.LayoutParams mll1;

	public FindAdapter(FindFragment fragment,
			List<HashMap<String, Object>> vips) {
		this.mFragment = fragment;
		this.mList = vips;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
					R.layout.item_kind_head, null);
			holder.select_img = (ImageView) convertView
					.findViewById(R.id.select_img);
			// For example, on a 1080 px wide screen where dip2px returns 63 px, each side is (1080
			// - 63) / 2 = 508 px after integer division.
			mll1 = (RelativeLayout.LayoutParams) holder.select_img
					.getLayoutParams();
			// square cell: half the screen width minus the spacing
			mll1.width = mll1.height = (DensityUtil.getWidthPixels(mFragment
					.getActivity()) - DensityUtil.dip2px(mFragment.getActivity(),
					21.0F)) / 2;
			holder.select_img.setLayoutParams(mll1);
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.descr = (TextView) convertView.findViewById(R.id.descr);
			holder.zanic = (ImageView) convertView.findViewById(R.id.zanic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, so a recycled cell reports the row it now
		// shows rather than the one it was created for.
		holder.zanic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFragment.zanClick(mList.get(position),(ImageView)v);
			}
		});
		ImageLoader.getInstance().displayImage(mList.get(position).get("headImage")==null?null:((AVFile)mList.get(position).get("headImage")).getUrl(), holder.select_img, MApplication.options);
		// Concatenation shows a missing value as the text "null" instead of throwing.
		holder.zan.setText(""+mList.get(position).get("zanCount"));
		holder.nick.setText(""+mList.get(position).get("nickname"));
		holder.descr.setText((String)mList.get(position).get("userDesc"));
		// Unboxing needs "faned" present as a Boolean in every row; it picks the filled or outline
		// icon.
		if((Boolean)mList.get(position).get("faned")){
			holder.zanic.setImageResource(R.drawable.ic_zaned);
		}else{
			holder.zanic.setImageResource(R.drawable.ic_zan_w);
		}
		return convertView;

	}

	private class ViewHolder {
		ImageView select_img;
		TextView zan;
		TextView nick;
		TextView descr;
		ImageView zanic;
	}
}
