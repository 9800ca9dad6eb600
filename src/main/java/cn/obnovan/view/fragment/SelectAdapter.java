/*
 * Binds a list of AVObjects to item_select rows and draws the first row as a larger banner. Layout
 * params for the banner and for ordinary rows are built once in the constructor from the screen
 * width, then shared by every row. getView swaps them in by position, because a recycled view may
 * have held either kind. Each row's picture is loaded through ImageLoader from the url in the
 * background JSON, and the title, subtitle and relationship label come from the object's fields.
 */
package cn.obnovan.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;

import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class SelectAdapter extends BaseAdapter{

	private Context mContext;
	private List<AVObject> mList;
    private RelativeLayout.LayoutParams mImageParams;
    private RelativeLayout.LayoutParams mFirstImageParams;
    private RelativeLayout.LayoutParams mFirstInfoParams;
    private RelativeLayout.LayoutParams mDefaultInfoParams;
    private RelativeLayout.LayoutParams mKindParams;
    public SelectAdapter(Context context,List<AVObject> collections){
    	mContext=context;
    	mList=collections;
    	// Banner height keeps a 382:750 ratio to the screen width with integer division, e.g. a
    	// 1080 px wide screen gives 1080 * 382 / 750 = 549 px.
    	mFirstImageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getWidthPixels(mContext) * 382
						/ 750);
    	// Ordinary rows use 260:722, e.g. 1080 * 260 / 722 = 388 px on a 1080 px screen, plus 7dp
    	// side and 5dp top margins.
    	mImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil
				.getWidthPixels(mContext)
				* 260 / 722);
    	mImageParams.setMargins(DensityUtil.dip2px(mContext, 7), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 7), 0);
    	// The banner's info block gets a 20dp top margin; other rows go back to the layout's own
    	// params held in mDefaultInfoParams.
    	mFirstInfoParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	mFirstInfoParams.topMargin=DensityUtil.dip2px(mContext, 20);
    	mKindParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	mKindParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	mKindParams.setMargins(0, DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 7), 0);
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
			holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
			holder.select_cover_img = (ImageView) convertView.findViewById(R.id.select_cover_img);
			holder.select_title = (TextView) convertView.findViewById(R.id.select_title);
			holder.select_stitle = (TextView) convertView.findViewById(R.id.select_stitle);
			holder.select_kind = (TextView) convertView.findViewById(R.id.select_kind);
			holder.select_ll=(LinearLayout) convertView.findViewById(R.id.select_ll);
			// Captures the params the XML gave select_ll before any row replaces them, so a
			// non-banner row can be reset to the layout default after reusing a view that served
			// as the banner.
			mDefaultInfoParams=(RelativeLayout.LayoutParams) holder.select_ll.getLayoutParams();
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// If background has no url, the view shows the options' empty-uri image instead, not
			// a recycled row's picture.
			String url=mList.get(position).getJSONObject("background").getString("url");
			ImageLoader.getInstance().displayImage(url, holder.select_img, MApplication.options);
		} catch (JSONException e) {
			ImageLoader.getInstance().displayImage(null, holder.select_img, MApplication.options);
		}
		// Titles are hidden with INVISIBLE rather than GONE, so the info block keeps its space
		// when displayTitle is false.
		if(mList.get(position).getBoolean("displayTitle")){
			holder.select_title.setVisibility(View.VISIBLE);
			holder.select_stitle.setVisibility(View.VISIBLE);
			holder.select_title.setText(mList.get(position).getString("title"));
			holder.select_stitle.setText(mList.get(position).getString("subtitle"));
		}else{
			holder.select_title.setVisibility(View.INVISIBLE);
			holder.select_stitle.setVisibility(View.INVISIBLE);
		}
		// The kind label is hidden on the banner and shown, right-aligned by mKindParams, on every
		// other row.
		if(position==0){
			holder.select_img.setLayoutParams(mFirstImageParams);
			holder.select_cover_img.setLayoutParams(mFirstImageParams);
			holder.select_ll.setLayoutParams(mFirstInfoParams);
			holder.select_kind.setVisibility(View.INVISIBLE);
		}else{
			holder.select_img.setLayoutParams(mImageParams);
			holder.select_cover_img.setLayoutParams(mImageParams);
			holder.select_ll.setLayoutParams(mDefaultInfoParams);
			holder.select_kind.setVisibility(View.VISIBLE);
			holder.select_kind.setLayoutParams(mKindParams);
			holder.select_kind.setText(mList.get(position).getString("relationshipstring"));
		}
		return convertView;
	}

	/**
	 * Stored in each row's tag so a recycled view skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView select_img;
		ImageView select_cover_img;
		TextView select_title;
		TextView select_stitle;
		TextView select_kind;
		LinearLayout select_ll;
	}
}
