/*
 * Binds a list of article objects to list rows, one row per object. Each row shows a cover image
 * loaded by ImageLoader, an optional author avatar, titles, a start date, a duration and the
 * relationship text. A row's views are cached in a ViewHolder stored as its tag, so recycled rows
 * skip the lookups.
 */
package cn.obnovan.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.widget.RoundImageView;

import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;

public class KindDetailAdapter extends BaseAdapter {

	private List<AVObject> mAvObjects;
	private Context mContext;

	public KindDetailAdapter(Context context, List<AVObject> articles) {
		mContext = context;
		// The list is kept as given, and the activity sometimes passes its full article list
		// itself.
		mAvObjects = articles;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kinddetail, null);

			holder.iv_testpic = (ImageView) convertView.findViewById(R.id.testpic);
			holder.select_cover_img = (ImageView) convertView.findViewById(R.id.select_cover_img);
			ViewGroup.LayoutParams mLayoutParams = holder.iv_testpic.getLayoutParams();
			// Keeps a 722:340 aspect on the screen width less 14 dp. For example, 1080 px wide at
			// 3 px per dp gives (1080 − 42) × 340 / 722 = 488 px.
			mLayoutParams.height = (DensityUtil.getWidthPixels(mContext) - DensityUtil.dip2px(mContext, 14)) * 340 / 722;
			holder.iv_testpic.setLayoutParams(mLayoutParams);
			// The overlay gets the same params object, so its height always matches the cover's.
			holder.select_cover_img.setLayoutParams(mLayoutParams);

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

		try {
			// The cover URL is read from the "background" field as JSON. A JSONException here also
			// skips the avatar step below.
			ImageLoader.getInstance().displayImage(mAvObjects.get(position).getJSONObject("background").getString("url"), holder.iv_testpic, MApplication.options);
			// authorinformation is filled because the activity's query includes it. Without it, or
			// without its head image, both avatar views are hidden.
			if (mAvObjects.get(position).getAVObject("authorinformation") != null
					&& mAvObjects.get(position).getAVObject("authorinformation").getAVFile("headImage") != null) {

				holder.head.setVisibility(View.VISIBLE);
				holder.headbg.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(mAvObjects.get(position).getAVObject("authorinformation").getAVFile("headImage").getUrl(), holder.head,
						MApplication.options);
				// The avatar's background frame is a fixed drawable drawn behind the loaded head
				// image.
				holder.headbg.setImageResource(R.drawable.ic_head_mini);

			} else {

				holder.head.setVisibility(View.INVISIBLE);
				holder.headbg.setVisibility(View.INVISIBLE);
			}

		} catch (JSONException e) {
		}

		holder.title.setText(mAvObjects.get(position).getString("title"));
		holder.stitle.setText(mAvObjects.get(position).getString("subtitle"));
		if (mAvObjects.get(position).getDate("startedAt") != null) {
			// Formatted as four-digit year, two-digit month and two-digit day separated by dots;
			// the view is cleared when there is no start date.
			holder.time.setText(new SimpleDateFormat("yyyy.MM.dd").format(mAvObjects.get(position).getDate("startedAt")));
		} else {
			holder.time.setText("");
		}
		// A duration of 5 shows "5Days".
		holder.day.setText(mAvObjects.get(position).getInt("duration") + "Days");

		holder.kind.setText(mAvObjects.get(position).getString("relationshipstring"));

		return convertView;
	}

	private class ViewHolder {

		ImageView iv_testpic;
		ImageView select_cover_img;
		TextView title;
		TextView stitle;
		TextView time;
		RoundImageView head;

		RoundImageView headbg;

		TextView day;
		TextView kind;
	}
}
