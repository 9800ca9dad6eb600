/*
 * Supplies list rows for AVObject items, each row showing a background image, an optional author
 * head, title, subtitle, start date, duration and kind. Rows are inflated once and reused: getView
 * keeps the found child views in a ViewHolder tagged on the row, then rebinds every field from the
 * item at that position, so a recycled row shows nothing of its previous item. Both images in
 * every row share one LayoutParams built in the constructor from the screen width.
 */
package cn.obnovan.view.fragment;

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

import java.text.SimpleDateFormat;
import java.util.List;

public class MeAdapter extends BaseAdapter {
	private Context mContext;
	private List<AVObject> mList;
	private RelativeLayout.LayoutParams mll0;

	public MeAdapter(Context context, List<AVObject> articles) {
		this.mContext = context;
		this.mList = articles;
		// Height keeps a 722:260 ratio of the width left after the side margins; e.g. a 1080 px
		// screen where 14 dp is 42 px gives 1038 * 260 / 722 = 373 px, with integer division
		// dropping the fraction.
		mll0 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(DensityUtil.getWidthPixels(context) - DensityUtil.dip2px(
						context, 14))
						* 260
						/ 722
				);
		// The 7 dp margin on each side adds up to the 14 dp taken off the width above.
		mll0.setMargins(DensityUtil.dip2px(context, 7), 0,
				DensityUtil.dip2px(context, 7), 0);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AVObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row does the view lookups; a recycled row reads its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_me_collect, null);
			holder.select_img = (ImageView) convertView
					.findViewById(R.id.select_img);
			holder.select_img.setLayoutParams(mll0);
			holder.select_cover_img = (ImageView) convertView
					.findViewById(R.id.select_cover_img);
			holder.select_cover_img.setLayoutParams(mll0);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.stitle = (TextView) convertView.findViewById(R.id.stitle);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.headbg = (RoundImageView) convertView.findViewById(R.id.headbg);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.kind = (TextView) convertView.findViewById(R.id.kind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing background file shows the options' empty-uri image.
		ImageLoader
				.getInstance()
				.displayImage(
						mList.get(position).getAVFile("background") == null ? null : mList.get(position).getAVFile("background").getUrl(),
						holder.select_img, MApplication.options);
		// The head image is loaded, and it and its background shown, only when the author
		// information and its head image both exist; else both are hidden, as a recycled row may
		// hold another author's head.
		if (mList.get(position).getAVObject("authorinformation") != null && mList.get(position).getAVObject("authorinformation").getAVFile("headImage") != null) {
			ImageLoader
					.getInstance()
					.displayImage(
							mList.get(position).getAVObject("authorinformation").getAVFile("headImage").getUrl(),
							holder.head, MApplication.options);
			holder.head.setVisibility(View.VISIBLE);
			holder.headbg.setVisibility(View.VISIBLE);
		} else {
			holder.head.setVisibility(View.INVISIBLE);
			holder.headbg.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(mList.get(position).getString("title"));
		holder.stitle.setText(mList.get(position).getString("subtitle"));
		// The time is cleared when there is no start date so a reused row does not keep the
		// previous item's date.
		if (mList.get(position).getDate("startedAt")!=null) {
			holder.time.setText(new SimpleDateFormat("yyyy.MM.dd").format(mList
					.get(position).getDate("startedAt")));
		} else {
			holder.time.setText("");
		}
		// The count is joined straight to "Days", so a duration of 7 shows "7Days".
		holder.day.setText(mList.get(position).getInt("duration") + "Days");
		holder.kind.setText(mList.get(position).getString("relationshipstring"));
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding skips repeated findViewById calls.
	 */
	private class ViewHolder {
		ImageView select_img, select_cover_img;
		TextView title, stitle, time, day, kind;
		RoundImageView head, headbg;
	}
}
