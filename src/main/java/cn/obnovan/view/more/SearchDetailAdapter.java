/*
 * Binds article rows, each a map from the search results, to item_kinddetail views for
 * SearchDetailActivity's result list. On first use, getView inflates a row and caches its child
 * views in a ViewHolder. On every call it then fills each view from the row's map, so recycled
 * rows are fully overwritten.
 */
package cn.obnovan.view.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.widget.RoundImageView;

import com.alibaba.fastjson.JSONException;
import com.avos.avoscloud.AVFile;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class SearchDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mAvObjects;

	/**
	 * The list is held as given, so later changes the caller makes to it show up in this adapter.
	 */
	public SearchDetailAdapter(Context context, List<HashMap<String, Object>> results) {
		mContext = context;
		mAvObjects = results;
	}

	@Override
	public int getCount() {
		return mAvObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mAvObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kinddetail, null);
			holder.iv_testpic=(ImageView) convertView.findViewById(R.id.testpic);
			RelativeLayout.LayoutParams mLayoutParams=(RelativeLayout.LayoutParams) holder.iv_testpic.getLayoutParams();
			// The image keeps a 722:340 aspect ratio over the screen width minus 14 dp. For a
			// width of 1080 px, with 14 dp equal to 42 px, this is 1038*340/722 = 488 px after
			// integer division. The whole row is given that same height.
			mLayoutParams.height=(DensityUtil.getWidthPixels(mContext)-DensityUtil.dip2px(mContext, 14))*340/722;
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mLayoutParams.height));
			
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.stitle=(TextView) convertView.findViewById(R.id.stitle);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.head=(RoundImageView) convertView.findViewById(R.id.head);
			holder.headbg=(RoundImageView) convertView.findViewById(R.id.headbg);
			holder.day=(TextView) convertView.findViewById(R.id.day);
			holder.kind=(TextView) convertView.findViewById(R.id.kind);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		try {
			// Image fields are cast to AVFile to get their URL. Rows without a background fall
			// back to a bundled default picture.
			if (mAvObjects.get(position).get("background")!=null) {
				ImageLoader.getInstance().displayImage(((AVFile)mAvObjects.get(position).get("background")).getUrl(),holder.iv_testpic,MApplication.options);
			}else{
				holder.iv_testpic.setImageResource(R.drawable.first_page_default);
			}
			
			// Both head views are shown or hidden in each branch, so a recycled row never keeps
			// the avatar state of the row it last showed.
			if (mAvObjects.get(position).get("authorHead")!=null) {
				holder.head.setVisibility(View.VISIBLE);
				holder.headbg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(((AVFile)mAvObjects.get(position).get("authorHead")).getUrl(),holder.head,MApplication.options);
				holder.headbg.setImageResource(R.drawable.ic_head_mini);
			}else{
				holder.head.setVisibility(View.INVISIBLE);
				holder.headbg.setVisibility(View.INVISIBLE);
			}
		}catch (JSONException e) {
		}
		
		// Concatenating with "" turns a missing value into the text "null" instead of failing.
		holder.title.setText(mAvObjects.get(position).get("title")+"");
		holder.stitle.setText(mAvObjects.get(position).get("subtitle")+"");
		if (mAvObjects.get(position).get("startedAt")!=null) {
			// A fresh formatter is created on each bind, and startedAt must be a Date or a Number
			// for format to accept it.
			holder.time.setText(new SimpleDateFormat("yyyy.MM.dd").format(mAvObjects.get(position).get("startedAt")));
		} else {
			holder.time.setText("");
		}
		holder.day.setText(mAvObjects.get(position).get("duration")+"Days");
		holder.kind.setText(mAvObjects.get(position).get("relationshipstring")+"");
		return convertView;
	}



	private class ViewHolder {
    	ImageView iv_testpic;
    	RoundImageView head;
    	RoundImageView headbg;
    	TextView title;
    	TextView stitle;
    	TextView time;
    	TextView day;
    	TextView kind;
	}
}
