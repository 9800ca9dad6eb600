/*
 * Shows the articles for one kind, which is read from the intent extra "KINDS". A title popup
 * switches the kind, and two further popups narrow the loaded list by destination and by month.
 * queryData runs three cloud queries in a chain: relationship names to ids, then the matching
 * articles newest first, then the distinct destinations that fill the location popup. The
 * unfiltered result is kept in article. Each popup handler rebuilds the shown list from article
 * using the shared month (0 means any) and location ("全部" means any) without querying again.
 * Choosing a kind resets both filters and reloads.
 */
package cn.obnovan.view.detail;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.view.more.SearchActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class KindDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View mTitled, mLocationPopupView, mTimePopupView, mTitlePopupView;
	private LinearLayout mTitlell;
	private TextView mTitlel, mTitler, mLeftChoose, mRightChoose, mPopTimeAll;
	private ImageView mTitleIv, mTitleMenuIv, mBackIv;

	private GridView mKindTime;
	private List<String> mKindsTime;
	private KindTimeAdapter mKindTimeAdapter;

	private ListView mLocation;
	private List<String> mLocations;
	private LocationAdapter mLocationAdapter;

	private ListView mKind;
	private List<String> mKinds;
	private KindAdapter mKindAdapter;

	private ListView mKindDetail;
	private KindDetailAdapter mKindDetailAdapter;
	/**
	 * Unfiltered result of the last successful article query; every filter builds its subset from
	 * this list, so it must never be replaced by a filtered one.
	 */
	private List<AVObject> article;
	private PopupWindow mTitlePopup, mLocationPopup, mTimePopup;
	/**
	 * Month filter as picked in the grid, starting at 1; 0 means no month filter.
	 */
	private int month = 0;
	/**
	 * Destination filter; "全部" means no destination filter. It is kept until a new kind is chosen.
	 */
	private String location = "全部";
	/**
	 * Relationship pointers, one per name half, rebuilt by queryData and used by both article
	 * queries.
	 */
	private List<AVObject> mConn;
	private HashMap<String, String> mRelationship;

	/**
	 * Only assigned in the kind popup handler, so the first load started from initViews shows no
	 * waiting dialog.
	 */
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kinddetail);
		initViews();
	}

	private void initViews() {
		// Any kind other than "全部分类" must have at least four characters, because it is split into
		// two two-character relationship names.
		String title = getIntent().getStringExtra("KINDS");

		mTitlell = (LinearLayout) findViewById(R.id.title_text_ll);
		mTitlell.setOnClickListener(this);

		mTitled = findViewById(R.id.title_text_d);
		mTitled.setVisibility(View.VISIBLE);
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitler = (TextView) findViewById(R.id.title_text_r);

		// For a title "ABCD", the left view gets "AB" and the right view gets "CD". These same
		// halves are later passed to queryData.
		if (!"全部分类".equals(title)) {
			mTitlel.setText(title.substring(0, 2));
			mTitler.setText(title.substring(2, 4));
		} else {
			mTitlel.setText(title);
			mTitled.setVisibility(View.INVISIBLE);
		}

		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);

		mTitleIv = (ImageView) findViewById(R.id.title_text_iv);
		mTitleIv.setVisibility(View.VISIBLE);

		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setOnClickListener(this);

		mLeftChoose = (TextView) findViewById(R.id.choose_left);
		mLeftChoose.setOnClickListener(this);
		mRightChoose = (TextView) findViewById(R.id.choose_right);
		mRightChoose.setOnClickListener(this);

		mKindDetail = (ListView) findViewById(R.id.kind_detail);
		mKindDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read from the list shown, which the filters may have narrowed.
				AVObject item = (AVObject) parent.getItemAtPosition(position);
				// Passes the article id, both titles and, only when the article has one, the
				// square background URL.
				Intent mIntent = new Intent(KindDetailActivity.this, WVActivity.class);
				mIntent.putExtra("ARTICLE_ID", item.getObjectId());
				mIntent.putExtra("ARTICLE_TITLE", item.getString("title"));
				mIntent.putExtra("ARTICLE_TITLE_SUB", item.getString("subtitle"));
				if (item.getAVFile("squareBackground") != null) {
					mIntent.putExtra("ARTICLE_IMG", item.getAVFile("squareBackground").getUrl());
				}
				startActivity(mIntent);
			}
		});

		mTitlePopupView = LayoutInflater.from(this).inflate(R.layout.popup_title, null);
		mKind = (ListView) mTitlePopupView.findViewById(R.id.kind_item);
		mKinds = Arrays.asList(getResources().getStringArray(R.array.kinds_names));
		mKindAdapter = new KindAdapter(this, mKinds);
		mKind.setAdapter(mKindAdapter);
		// Highlights the popup row whose name equals the launching title; if none matches,
		// setSelectItem is not called.
		for (int i = 0; i < mKinds.size(); i++) {
			if (mKinds.get(i).equals(title)) {
				mKindAdapter.setSelectItem(i);
				break;
			}
		}

		mKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mKindAdapter.setSelectItem(position);
				mTitlePopup.dismiss();

				// A new kind starts with both filters off; its destination list is rebuilt at load.
				month = 0;
				location = "全部";
				mKindTimeAdapter.setSelectItem(-1);
				mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.tab_pressed));
				mPopTimeAll.setTextColor(getResources().getColor(R.color.white));

				// This dialog is dismissed when the destination query at the end of queryData
				// returns, or when the relationship lookup at its start fails.
				waitDialog = CreateDialog.waitingDialog(KindDetailActivity.this, "");

				// Choosing "全部分类" passes an empty second name, which drops the relationship filter
				// in queryData.
				if (!"全部分类".equals(mKinds.get(position))) {
					mTitlel.setText(mKinds.get(position).substring(0, 2));
					mTitler.setText(mKinds.get(position).substring(2, 4));
					mTitled.setVisibility(View.VISIBLE);
					queryData(mKinds.get(position).substring(0, 2), mKinds.get(position).substring(2, 4));
				} else {
					mTitlel.setText(mKinds.get(position));
					mTitler.setText("");
					mTitled.setVisibility(View.INVISIBLE);
					queryData(mKinds.get(position), "");
				}
			}

		});

		mTimePopupView = LayoutInflater.from(this).inflate(R.layout.popup_time, null);

		mKindTime = (GridView) mTimePopupView.findViewById(R.id.kind_time_item);

		mPopTimeAll = (TextView) mTimePopupView.findViewById(R.id.all_month);
		mPopTimeAll.setOnClickListener(this);

		// Month cells come from a resource array, and a cell's position maps to month position +
		// 1.
		mKindsTime = Arrays.asList(getResources().getStringArray(R.array.month_names));
		mKindTimeAdapter = new KindTimeAdapter(this, mKindsTime);
		mKindTime.setAdapter(mKindTimeAdapter);

		// The all-months button starts highlighted, matching month = 0.
		mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.tab_pressed));
		mPopTimeAll.setTextColor(getResources().getColor(R.color.white));

		mKindTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The all-months button is highlighted by hand, not by the grid adapter, so it is
				// cleared here when a single month is picked.
				mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
				mPopTimeAll.setTextColor(getResources().getColor(R.color.bg_hint));

				mKindTimeAdapter.setSelectItem(position);
				mTimePopup.dismiss();

				// With nothing loaded, the cell stays highlighted but month is not updated and the
				// list is left as it is.
				if (article == null || article.size() <= 0) {
					return;
				}

				// Positions are zero-based, so the third cell (position 2) sets month 3. That
				// value is compared with each article's int "month" field.
				month = position + 1;
				List<AVObject> subarticle = new ArrayList<AVObject>();

				if ("全部".equals(location)) {
					for (AVObject mAVObject : article) {

						if (mAVObject.getInt("month") == month) {
							subarticle.add(mAVObject);
						}
					}

				} else {
					for (AVObject mAVObject : article) {
						if (mAVObject.getInt("month") == month && location.equals(mAVObject.getString("destination"))) {
							subarticle.add(mAVObject);
						}
					}

				}

				// A new adapter is set each time. The item click handler reads rows through the
				// parent view, so it always sees the current subset.
				mKindDetailAdapter = new KindDetailAdapter(KindDetailActivity.this, subarticle);
				mKindDetail.setAdapter(mKindDetailAdapter);

			}

		});

		mLocationPopupView = LayoutInflater.from(this).inflate(R.layout.popup_title, null);
		mLocation = (ListView) mLocationPopupView.findViewById(R.id.kind_item);

		mLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLocationAdapter.setSelectItem(position);
				// location is stored before the null check, so it still applies to later month
				// filtering even when no list could be filtered now.
				location = mLocationAdapter.getItem(position);
				mLocationPopup.dismiss();

				// With nothing loaded there is no list to filter.
				if (article == null) {
					return;
				}

				List<AVObject> subarticle = new ArrayList<AVObject>();
				// There are four cases from the two filters. With both off, the full list is
				// passed as is, without copying.
				if (month == 0) {
					if ("全部".equals(location)) {
						subarticle = article;
					} else {
						for (AVObject mAVObject : article) {
							if (location.equals(mAVObject.getString("destination"))) {
								subarticle.add(mAVObject);
							}
						}
					}
				} else {

					if ("全部".equals(location)) {
						for (AVObject mAVObject : article) {
							if (mAVObject.getInt("month") == month) {
								subarticle.add(mAVObject);
							}
						}

					} else {
						for (AVObject mAVObject : article) {
							if (mAVObject.getInt("month") == month && location.equals(mAVObject.getString("destination"))) {
								subarticle.add(mAVObject);
							}
						}

					}

				}

				mKindDetailAdapter = new KindDetailAdapter(KindDetailActivity.this, subarticle);
				mKindDetail.setAdapter(mKindDetailAdapter);
			}
		});

		// The first load uses the title halves; for "全部分类" the right half is empty, so no
		// relationship filter is applied.
		queryData(mTitlel.getText().toString(), mTitler.getText().toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_menu_iv:
			Intent mIntent = new Intent(KindDetailActivity.this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_text_ll:
			showPopup();
			break;
		case R.id.choose_left:
			showLocationPopup();
			break;
		case R.id.choose_right:
			showTimePopup();
			break;
		// Resets to any month and applies only the destination filter to the loaded list.
		case R.id.all_month:
			mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.tab_pressed));
			mPopTimeAll.setTextColor(getResources().getColor(R.color.white));

			mKindTimeAdapter.setSelectItem(-1);
			mTimePopup.dismiss();

			if (article != null && article.size() > 0) {
				month = 0;
				List<AVObject> subarticle = new ArrayList<AVObject>();
				if (!"全部".equals(location)) {
					for (AVObject mAVObject : article) {
						if (location.equals(mAVObject.getString("destination"))) {
							subarticle.add(mAVObject);
						}
					}
				} else {
					subarticle = article;
				}

				mKindDetailAdapter = new KindDetailAdapter(KindDetailActivity.this, subarticle);
				mKindDetail.setAdapter(mKindDetailAdapter);

			}

		default:
			break;
		}

	}

	private void showPopup() {

		// The popup is built on first use and reused afterwards. Being focusable, with a
		// background drawable and outside touch enabled, lets a tap outside close it.
		if (mTitlePopup == null) {
			mTitlePopup = new PopupWindow(mTitlePopupView);
			mTitlePopup.setFocusable(true);
			mTitlePopup.setBackgroundDrawable(new BitmapDrawable());
			mTitlePopup.setOutsideTouchable(true);

			// Shown 16 dp left of the title row, then sized to 120 by 200 dp. Each dp value is
			// converted to pixels for the current screen.
			mTitlePopup.showAsDropDown(mTitlell, -DensityUtil.dip2px(this, 16), 0);
			mTitlePopup.update(DensityUtil.dip2px(this, 120), DensityUtil.dip2px(this, 200));
		} else {
			mTitlePopup.showAsDropDown(mTitlell, -DensityUtil.dip2px(this, 16), 0);
			mTitlePopup.update(DensityUtil.dip2px(this, 120), DensityUtil.dip2px(this, 200));
		}

	}

	private void showLocationPopup() {

		if (mLocationPopup == null) {
			mLocationPopup = new PopupWindow(mLocationPopupView);
			mLocationPopup.setFocusable(true);
			mLocationPopup.setBackgroundDrawable(new BitmapDrawable());
			mLocationPopup.setOutsideTouchable(true);

			// Shown 30 dp left of and 10 dp above the left chooser, then sized to 120 by 200 dp.
			mLocationPopup.showAsDropDown(mLeftChoose, -DensityUtil.dip2px(this, 30), -DensityUtil.dip2px(this, 10));
			mLocationPopup.update(DensityUtil.dip2px(this, 120), DensityUtil.dip2px(this, 200));
		} else {
			mLocationPopup.showAsDropDown(mLeftChoose, -DensityUtil.dip2px(this, 30), -DensityUtil.dip2px(this, 10));
			mLocationPopup.update(DensityUtil.dip2px(this, 120), DensityUtil.dip2px(this, 200));
		}

	}

	private void showTimePopup() {
		if (mTimePopup == null) {
			mTimePopup = new PopupWindow(mTimePopupView);
			mTimePopup.setFocusable(true);
			mTimePopup.setBackgroundDrawable(new BitmapDrawable());
			mTimePopup.setOutsideTouchable(true);
			// Shown 140 dp left of and 7 dp above the right chooser, then sized to 230 by 140 dp
			// for the month grid.
			mTimePopup.showAsDropDown(mRightChoose, -DensityUtil.dip2px(this, 140), -DensityUtil.dip2px(this, 7));
			mTimePopup.update(DensityUtil.dip2px(this, 230), DensityUtil.dip2px(this, 140));
		} else {
			mTimePopup.showAsDropDown(mRightChoose, -DensityUtil.dip2px(this, 140), -DensityUtil.dip2px(this, 7));
			mTimePopup.update(DensityUtil.dip2px(this, 230), DensityUtil.dip2px(this, 140));
		}

	}

	// Resolves relationship ids by name, then loads the matching articles and their destinations.
	private void queryData(final String con0, final String con1) {

		// Loads the Relationship objects without a filter. Each callback starts the next query, so
		// the three queries run strictly in order.
		AVQuery<AVObject> query0 = new AVQuery<AVObject>("Relationship");
		query0.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> relationships, AVException e) {
				// Without the relationship ids the articles can't be matched, so a failed lookup
				// loads nothing and leaves the list as it was.
				if (e != null) {
					CreateDialog.dismiss(KindDetailActivity.this, waitDialog);
					return;
				}
				// Maps a relationship name to its object id.
				mRelationship = new HashMap<String, String>();
				for (AVObject relationship : relationships) {
					mRelationship.put(relationship.getString("name"), relationship.getObjectId());
				}

				mConn = new ArrayList<AVObject>();
				// Pointers built from ids only, without fetching data. An article matches when its
				// relationship is one of them.
				mConn.add(AVObject.createWithoutData("Relationship", mRelationship.get(con0)));
				mConn.add(AVObject.createWithoutData("Relationship", mRelationship.get(con1)));

				AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
				// Fetches each article's author object with it, because the list adapter reads the
				// avatar from it.
				query.include("authorinformation");

				if (!TextUtils.isEmpty(con1)) {
					query.whereContainedIn("relationship", mConn);
				}
				query.addDescendingOrder("createdAt");
				query.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> avObjects, AVException e) {
						// On failure, article and the shown list keep their previous values, but
						// the destination query below still runs.
						if (e == null) {
							article = avObjects;
							mKindDetailAdapter = new KindDetailAdapter(KindDetailActivity.this, avObjects);
							mKindDetail.setAdapter(mKindDetailAdapter);
						}

						mLocations = new ArrayList<String>();

						AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
						if (!TextUtils.isEmpty(con1)) {
							query.whereContainedIn("relationship", mConn);
						}
						// Only the destination field is needed to build the popup list.
						query.selectKeys(Arrays.asList("destination"));
						query.findInBackground(new FindCallback<AVObject>() {
							@Override
							public void done(List<AVObject> avObjects, AVException e) {
								// Dismissed before the error check, so the dialog closes whether
								// or not this last query succeeds.
								CreateDialog.dismiss(KindDetailActivity.this, waitDialog);
								if (e == null) {
									// The list starts with "全部", followed by each distinct
									// non-null destination in result order. Repeats are skipped
									// with a linear contains check.
									mLocations.add("全部");
									for (AVObject avObject : avObjects) {
										if (!mLocations.contains(avObject.getString("destination")) && avObject.getString("destination") != null) {
											mLocations.add(avObject.getString("destination"));
										}

									}
									mLocationAdapter = new LocationAdapter(KindDetailActivity.this, mLocations);
									mLocation.setAdapter(mLocationAdapter);
								}
							}
						});
					}
				});

			}

		});

	}

}
