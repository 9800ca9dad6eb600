/*
 * Builds the home screen: two auto-scrolling image pagers filled from recommendation lists held
 * statically in MApplication, plus buttons that open search or a category listing. onCreateView
 * inflates the layout and binds views and click handlers in initViews, then builds each pager only
 * if its list is non-null. Each list entry becomes one page, and an entry whose data throws while
 * being read is dropped. Tapping a collection page stores its collection in
 * MApplication.mAvObject_Select before opening the detail screen, while article pages pass their
 * fields as intent extras. Pager timers are stopped in onDestroyView, and analytics start and end
 * are paired in onResume and onPause.
 */
package cn.obnovan.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.LayoutUtils;
import cn.obnovan.view.detail.KindDetailActivity;
import cn.obnovan.view.detail.SelectDetailActivity;
import cn.obnovan.view.enter.BaseFragment;
import cn.obnovan.view.more.SearchActivity;
import cn.obnovan.widget.MyImgScroll;
import cn.obnovan.widget.RoundImageView;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FirstPageFragment extends BaseFragment implements View.OnClickListener {
	private View mRootView;
	/**
	 * Index 0 is the collection pager and index 1 the article pager; ovalLayout0 and ovalLayout1
	 * are the matching containers handed to each pager's start call.
	 */
	private MyImgScroll mAdv0, mAdv1;
	private LinearLayout ovalLayout0, ovalLayout1;
	/**
	 * Pages for each pager, rebuilt as a new list every time its init method runs.
	 */
	private List<View> listViews0, listViews1;
	private ImageView mKinds0, mKinds1, mKinds2, mKinds3, mSearch, mFindAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_firstpage, container,
				false);
		// Either list may be null, in which case its pager gets no pages and is never started.
		final List<AVObject> collections = MApplication.recommendColletion;
		final List<AVObject> articles = MApplication.recommendArticle;
		// Must run before both init methods, which use the pagers and oval layouts looked up here.
		initViews(mRootView);
		if (collections != null) {
			initCollectionPager(collections);
		}
		if (articles != null) {
			initArticlePager(articles);
		}
		return mRootView;
	}

	private void initViews(View view) {
		mSearch = (ImageView) view.findViewById(R.id.search);// 搜索按钮
		mSearch.setOnClickListener(this);
		mKinds0 = (ImageView) view.findViewById(R.id.kinds_0);
		mKinds0.setOnClickListener(this);
		mKinds1 = (ImageView) view.findViewById(R.id.kinds_1);
		mKinds1.setOnClickListener(this);
		mKinds2 = (ImageView) view.findViewById(R.id.kinds_2);
		mKinds2.setOnClickListener(this);
		mKinds3 = (ImageView) view.findViewById(R.id.kinds_3);
		mKinds3.setOnClickListener(this);
		mAdv0 = (MyImgScroll) view.findViewById(R.id.adv_scr_0);
		mAdv1 = (MyImgScroll) view.findViewById(R.id.adv_scr_1);
		ovalLayout0 = (LinearLayout) view.findViewById(R.id.adv_vb_0);
		ovalLayout1 = (LinearLayout) view.findViewById(R.id.adv_vb_1);
		mFindAll = (ImageView) view.findViewById(R.id.find_all);
		mFindAll.setOnClickListener(this);
	}

	private void initCollectionPager(final List<AVObject> avObjects) {
		// A failing item adds no page, so this list can end up shorter than avObjects.
		listViews0 = new ArrayList<View>();
		for (int i = 0; i < avObjects.size(); i++) {
			final AVObject item = avObjects.get(i);
			ImageView imageView = new ImageView(getActivity());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the item this page was built from: a skipped item leaves the pages
					// fewer than the items, so the scroller's page index can't be used.
					MApplication.mAvObject_Select = item.getAVObject("collection");
					Intent mIntent = new Intent(getActivity(),
							SelectDetailActivity.class);
					startActivity(mIntent);
				}
			});
			// Title and subtitle are shown only when the item has a collection whose displayTitle
			// flag is true; otherwise empty strings are passed to the layout.
			boolean displayTitle = false;
			try {
				if (avObjects.get(i).getAVObject("collection") != null) {
					displayTitle = avObjects.get(i).getAVObject("collection")
							.getBoolean("displayTitle");
				}
				// If the background JSON object is missing, reading its url throws into the empty
				// catch below and this item gets no page.
				String url = avObjects.get(i).getJSONObject("background")
						.getString("url");

				ImageLoader.getInstance().displayImage(url, imageView,
						MApplication.options);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

				// relationshipstring is read with no null check on the collection, so an item
				// without one throws here and is skipped like any other failing item.
				listViews0.add(
						LayoutUtils.selectedLayout(
								getActivity(),
								imageView,
								displayTitle ? avObjects.get(i)
										.getAVObject("collection").getString(
												"title") : "",
								displayTitle ? avObjects.get(i)
										.getAVObject("collection").getString(
												"subtitle") : "",
								avObjects.get(i).getAVObject("collection")
										.getString("relationshipstring")));
			} catch (Exception e) {

			}
		}
		// Started at most once and only with at least one page; an empty list, or one whose items
		// all failed, leaves the pager idle.
		if (!mAdv0.isStarted() && listViews0.size() > 0) {
			mAdv0.start(getActivity(), listViews0, 8 * 1000, ovalLayout0,
					R.layout.ad_bottom_item, R.id.ad_item_v,
					R.drawable.ic_point, R.drawable.dot);
		}
	}

	private void initArticlePager(final List<AVObject> avObjects) {
		listViews1 = new ArrayList<View>();
		for (int i = 0; i < avObjects.size(); i++) {
			final AVObject item = avObjects.get(i);
			ImageView imageView = new ImageView(getActivity());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 详情页 of the item this page was built from, as in initCollectionPager
					Intent mIntent = new Intent(getActivity(),
							WVActivity.class);
					mIntent.putExtra("ARTICLE_ID",
							item.getAVObject("article").getObjectId());
					mIntent.putExtra("ARTICLE_TITLE",
							item.getAVObject("article").getString("title"));
					mIntent.putExtra("ARTICLE_TITLE_SUB",
							item.getAVObject("article")
									.getString("subtitle"));
					if (item.getAVObject("article")
							.getAVFile("squareBackground") != null) {
						mIntent.putExtra("ARTICLE_IMG",
								item.getAVObject("article")
										.getAVFile("squareBackground")
										.getUrl());
					}
					startActivity(mIntent);
				}
			});
			// Every getAVObject("article") chain below throws when the article is missing, which
			// drops the item through the catch.
			try {
				String url = avObjects.get(i).getJSONObject("background")
						.getString("url");
				ImageLoader.getInstance().displayImage(url, imageView,
						MApplication.options);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

				// Round author avatar, passed to the layout only when the article has author
				// information; the else branch passes null instead.
				RoundImageView simageView = new RoundImageView(getActivity());
				if (avObjects.get(i).getAVObject("article")
						.getAVObject("authorinformation") != null) {
					// If author information exists but has no headImage, getUrl throws and the
					// whole item is skipped.
					ImageLoader.getInstance().displayImage(
							avObjects.get(i).getAVObject("article")
									.getAVObject("authorinformation")
									.getAVFile("headImage").getUrl(),
							simageView, MApplication.options);
					// startedAt is formatted as yyyy.MM.dd or passed as an empty string when
					// absent; duration becomes text by concatenation, so 12 is passed as "12".
					listViews1.add(LayoutUtils.mkSelectedLayout(
							getActivity(),
							imageView,
							avObjects.get(i).getAVObject("article")
									.getString("title"),
							avObjects.get(i).getAVObject("article")
									.getString("subtitle"),
							simageView,
							avObjects.get(i).getAVObject("article")
									.getDate("startedAt") == null ? ""
									: new SimpleDateFormat("yyyy.MM.dd")
											.format(avObjects.get(i)
													.getAVObject("article")
													.getDate("startedAt")),
							avObjects.get(i).getAVObject("article")
									.getInt("duration")
									+ "",
							avObjects.get(i).getAVObject("article")
									.getString("relationshipstring")));

				} else {
					listViews1.add(LayoutUtils.mkSelectedLayout(
							getActivity(),
							imageView,
							avObjects.get(i).getAVObject("article")
									.getString("title"),
							avObjects.get(i).getAVObject("article")
									.getString("subtitle"),
							null,
							avObjects.get(i).getAVObject("article")
									.getDate("startedAt") == null ? ""
									: new SimpleDateFormat("yyyy.MM.dd")
											.format(avObjects.get(i)
													.getAVObject("article")
													.getDate("startedAt")),
							avObjects.get(i).getAVObject("article")
									.getInt("duration")
									+ "",
							avObjects.get(i).getAVObject("article")
									.getString("relationshipstring")));
				}
			} catch (Exception e) {

			}

		}
		
		if (!mAdv1.isStarted() && listViews1.size() > 0) {
			mAdv1.start(getActivity(), listViews1, 8 * 1000, ovalLayout1,
					R.layout.ad_bottom_item, R.id.ad_item_v,
					R.drawable.ic_point, R.drawable.dot);
		}
	}

	@Override
	public void onDestroyView() {
		// The null checks cover a view torn down before initViews assigned the pagers; stopping
		// the timers keeps them from running after the views are destroyed.
		if (mAdv0 != null) {
			mAdv0.stopTimer();
		}
		if (mAdv1 != null) {
			mAdv1.stopTimer();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		// find_all maps to entry 0 of kinds_names and kinds_0 to kinds_3 map to entries 1 to 4, so
		// the array needs at least five entries.
		switch (v.getId()) {
		case R.id.search:
			mIntent = new Intent(getActivity(), SearchActivity.class);
			break;
		case R.id.kinds_0:
			mIntent = new Intent(getActivity(), KindDetailActivity.class);
			mIntent.putExtra("KINDS", getResources()
					.getStringArray(R.array.kinds_names)[1]);
			break;
		case R.id.kinds_1:
			mIntent = new Intent(getActivity(), KindDetailActivity.class);
			mIntent.putExtra("KINDS", getResources()
					.getStringArray(R.array.kinds_names)[2]);
			break;
		case R.id.kinds_2:
			mIntent = new Intent(getActivity(), KindDetailActivity.class);
			mIntent.putExtra("KINDS", getResources()
					.getStringArray(R.array.kinds_names)[3]);
			break;
		case R.id.kinds_3:
			mIntent = new Intent(getActivity(), KindDetailActivity.class);
			mIntent.putExtra("KINDS", getResources()
					.getStringArray(R.array.kinds_names)[4]);
			break;
		case R.id.find_all:
			mIntent = new Intent(getActivity(), KindDetailActivity.class);
			mIntent.putExtra("KINDS", getResources()
					.getStringArray(R.array.kinds_names)[0]);
			break;

		default:
			break;
		}
		startActivity(mIntent);
	}
	@Override
    public void onPause() {
		super.onPause();
		// Ends the analytics span begun in onResume, using the same label so the two calls pair
		// up.
		AVAnalytics.onFragmentEnd("shouye-fragment");
	}
	
	@Override
    public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("shouye-fragment");
	}
}
