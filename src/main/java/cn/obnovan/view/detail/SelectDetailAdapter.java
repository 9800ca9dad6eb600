/*
 * Builds the rows of the article list. Each row loads the article's background image and, when the
 * author has a head image, loads that into the round head views. It then fills in the title,
 * subtitle, duration and relationship text. The first row gets a taller, full-width banner size
 * and later rows a shorter, side-margined one. Both size objects are made once in the constructor
 * from the screen width, and the image views of every row share them.
 */
package cn.obnovan.view.detail;

import android.content.Context;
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
import cn.obnovan.widget.RoundImageView;

import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class SelectDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<AVObject> mList;
	private RelativeLayout.LayoutParams mll0, mll1;

	public SelectDetailAdapter(Context context, List<AVObject> articles) {
		mContext = context;
		this.mList = articles;
		// Height keeps a 750:382 ratio to the screen width, with integer division; a 1080 px wide
		// screen gives 1080*382/750 = 550.08, so 550 px.
		mll0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.getWidthPixels(mContext) * 382 / 750);// 750*382
		// Same idea at 722:260; a 1080 px width gives 1080*260/722 = 388.9, truncated to 388 px.
		// The height comes from the full width even though the margins below narrow the view.
		mll1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.getWidthPixels(mContext) * 260 / 722);// 722*260
		mll1.setMargins(DensityUtil.dip2px(mContext, 7), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 7), 0);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selectdetail, null);
			holder.iv_testpic = (ImageView) convertView.findViewById(R.id.testpic);
			holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			holder.kind_item_title = (TextView) convertView.findViewById(R.id.kind_item_title);
			holder.kind_item_stitle = (TextView) convertView.findViewById(R.id.kind_item_stitle);
			holder.kind_item_day = (TextView) convertView.findViewById(R.id.kind_item_day);
			holder.kind_item_kind = (TextView) convertView.findViewById(R.id.kind_item_kind);
			holder.headbg = (RoundImageView) convertView.findViewById(R.id.headbg);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row without the author's head hides both views, as a recycled row may hold another's.
		holder.head.setVisibility(View.INVISIBLE);
		holder.headbg.setVisibility(View.INVISIBLE);
		// One try covers both images. If reading the background url throws a JSONException, the
		// author block is skipped and the head views stay hidden, while the text below is still
		// set.
		try {
			ImageLoader.getInstance().displayImage(mList.get(position).getJSONObject("background").getString("url"), holder.iv_testpic, MApplication.options);
			if (mList.get(position).getAVObject("authorinformation") != null) {
				if (mList.get(position).getAVObject("authorinformation").getAVFile("headImage") != null) {
					ImageLoader.getInstance().displayImage(mList.get(position).getAVObject("authorinformation").getAVFile("headImage").getUrl(), holder.head, MApplication.options);
					holder.head.setVisibility(View.VISIBLE);
					holder.headbg.setVisibility(View.VISIBLE);
				}
			}

		} catch (JSONException e) {
		}
		holder.kind_item_title.setText(mList.get(position).getString("title"));
		holder.kind_item_stitle.setText(mList.get(position).getString("subtitle"));
		// Duration is an integer with the suffix appended directly; for example, 5 gives "5Days".
		holder.kind_item_day.setText(mList.get(position).getInt("duration") + "Days");
		holder.kind_item_kind.setText(mList.get(position).getString("relationshipstring"));
		// Layout params are set on every bind, not only on inflation, because a recycled view may
		// have served as the first row or as a later one.
		if (position == 0) {
			holder.iv_testpic.setLayoutParams(mll0);
			holder.cover_img.setLayoutParams(mll0);
		} else {
			holder.iv_testpic.setLayoutParams(mll1);
			holder.cover_img.setLayoutParams(mll1);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_testpic, cover_img;
		TextView kind_item_title, kind_item_stitle, kind_item_day, kind_item_kind;
		RoundImageView headbg, head;
	}
}
