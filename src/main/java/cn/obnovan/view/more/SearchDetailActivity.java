/*
 * Shows search results for the keyword passed in the SEARCH_KEY extra, and lets the user narrow
 * them by kind, location and month. Each of the three header labels opens its own lazily built
 * PopupWindow. Picking an entry stores the choice in the kinds, location or month field and calls
 * queryData with all three, so every filter change reruns the whole search. queryData calls the
 * cloud function "search" and hands the returned rows to a SearchDetailAdapter; tapping a row
 * opens WVActivity with that row's id and titles. The location choices come from the first
 * successful result set, not from a fixed list.
 */
package cn.obnovan.view.more;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.view.detail.KindAdapter;
import cn.obnovan.view.detail.KindTimeAdapter;
import cn.obnovan.view.detail.LocationAdapter;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SearchDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView mTitlel;
	private ImageView mBackIv;
	private ImageView mTitleMenuIv;
	private TextView mTitleMenuTv;
	
	private TextView mLeftChoose;
	private TextView mMidChoose;
	private TextView mRightChoose;
	private TextView mPopTimeAll;
	private ListView mKind;
	private GridView mKindTime;
	private ListView mLocation;
	private KindAdapter mKindAdapter;
	private LocationAdapter mLocationAdapter;
	private List<String> mKinds;
	private List<String> mKindsTime;
	private List<String> mLocations;
	private PopupWindow mTitlePopup;
	private PopupWindow mLocationPopup;
	private PopupWindow mTimePopup;
	private KindTimeAdapter mKindTimeAdapter;
	private ListView mKindDetail;
	private View mTitled;
	private SearchDetailAdapter mSearchDetailAdapter;
	private List<HashMap<String, Object>> mAVObjects;
	private View mTitlePopupView;
	private View mLocationPopupView;
	private View mTimePopupView;
	
	/**
	 * These fields hold the filter state shared by the popups and queryData. A month or kinds
	 * value of 0, or a location of "全部", means no filter, and queryData then leaves that parameter
	 * out.
	 */
	private int month = 0;
	private String location = "全部";
	private int kinds = 0;
	private MDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdetail);
		
		Intent mIntent = getIntent();
		initViews(mIntent);
		// The first query runs with no filters. Its destination is null here, which queryData
		// treats the same as "全部".
		queryData(mIntent.getStringExtra("SEARCH_KEY"), 0, null, 0);
	}
	
	private void initViews(Intent mIntent) {
		mTitled = findViewById(R.id.title_text_d);
		mTitled.setVisibility(View.VISIBLE);
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		// The title text keeps the search keyword, and every later queryData call reads the
		// keyword back from this view.
		mTitlel.setText(mIntent.getStringExtra("SEARCH_KEY"));
		mTitled.setVisibility(View.INVISIBLE);
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.GONE);
		mTitleMenuTv=(TextView) findViewById(R.id.title_menu_tv);
		mTitleMenuTv.setVisibility(View.VISIBLE);
		
		mLeftChoose=(TextView) findViewById(R.id.choose_left);
		mLeftChoose.setOnClickListener(this);
		mMidChoose=(TextView) findViewById(R.id.choose_mid);
		mMidChoose.setOnClickListener(this);
		mRightChoose=(TextView) findViewById(R.id.choose_right);
		mRightChoose.setOnClickListener(this);
		
		mKindDetail = (ListView) findViewById(R.id.kind_detail);
		// Row positions index straight into mAVObjects, which holds only article rows once
		// queryData has stripped the header element. The objectId, title and subtitle values must
		// be non-null, or toString throws.
		mKindDetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent=new Intent(SearchDetailActivity.this,WVActivity.class);
				mIntent.putExtra("ARTICLE_ID", mAVObjects.get(position).get("objectId").toString());
				mIntent.putExtra("ARTICLE_TITLE", mAVObjects.get(position).get("title").toString());
				mIntent.putExtra("ARTICLE_TITLE_SUB", mAVObjects.get(position).get("subtitle").toString());
				startActivity(mIntent);
			}
		});
		
		// The view is built once here and reused by showPopup; the popup window itself is only
		// created on first use.
		mTitlePopupView = LayoutInflater.from(this).inflate(R.layout.popup_title, null);
		mKind = (ListView) mTitlePopupView.findViewById(R.id.kind_item);
		mKinds = Arrays.asList(getResources().getStringArray(R.array.kinds_names));
		mKindAdapter=new KindAdapter(this, mKinds);
		mKind.setAdapter(mKindAdapter);
		mKind.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mKindAdapter.setSelectItem(position);
				mTitlePopup.dismiss();
				// The kind's list position is sent as the relationship filter, so position 0 means
				// all kinds.
				kinds=position;
				if (position!=0) {
					// Names other than the first are shown as their first two characters, a bar,
					// then characters 2 to 3, so those names need at least four characters. For
					// example, "ABCD" becomes "AB|CD".
					mLeftChoose.setText(mKinds.get(position).substring(0,2)+"|"+mKinds.get(position).substring(2,4));
				}else{
					mLeftChoose.setText(mKinds.get(position));
				}
				queryData(mTitlel.getText().toString(), kinds, location, month);
			}});
		
		mTimePopupView = LayoutInflater.from(this).inflate(R.layout.popup_time, null);
		mKindTime = (GridView) mTimePopupView.findViewById(R.id.kind_time_item);
		mPopTimeAll=(TextView) mTimePopupView.findViewById(R.id.all_month);
		mPopTimeAll.setOnClickListener(this);
		mKindsTime = Arrays.asList(getResources().getStringArray(R.array.month_names));
		mKindTimeAdapter = new KindTimeAdapter(this, mKindsTime);
		mKindTime.setAdapter(mKindTimeAdapter);
		mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.tab_pressed));
		mPopTimeAll.setTextColor(getResources().getColor(R.color.white));
		mKindTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a month clears the highlight on the separate "all months" view that
				// shares this popup.
				mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
				mPopTimeAll.setTextColor(getResources().getColor(R.color.bg_hint));
				mKindTimeAdapter.setSelectItem(position);
				mTimePopup.dismiss();
				// Grid positions start at zero while month 0 means no filter, so position 0 sends
				// month 1 and position 11 sends month 12.
				month = position + 1;
				queryData(mTitlel.getText().toString(), kinds, location, month);
			}});
		
		// This inflates a second, separate copy of the kind popup layout, so the location list
		// does not share views with the kind list.
		mLocationPopupView = LayoutInflater.from(this).inflate(R.layout.popup_title, null);
		mLocation=(ListView) mLocationPopupView.findViewById(R.id.kind_item);
		mLocation.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mLocationAdapter.setSelectItem(position);
				// The label itself is stored, not the index, because queryData sends the
				// destination as text. Choosing "全部" at index 0 drops the filter.
				location=mLocationAdapter.getItem(position);
				mLocationPopup.dismiss();
				queryData(mTitlel.getText().toString(), kinds, location, month);
			}});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_left:
			showPopup();
			break;
		case R.id.choose_right:
			showTimePopup();
			break;
		case R.id.choose_mid:
			showLocationPopup();
			break;
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.all_month:
			mPopTimeAll.setBackgroundColor(getResources().getColor(R.color.tab_pressed));
			mPopTimeAll.setTextColor(getResources().getColor(R.color.white));
			// Passing -1 clears any month cell selection, matching the reset of month to 0 below.
			mKindTimeAdapter.setSelectItem(-1);
			mTimePopup.dismiss();
			month=0;
			queryData(mTitlel.getText().toString(), kinds, location, month);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first call builds the PopupWindow around the prebuilt view, and later calls reuse it.
	 * update runs after showAsDropDown, so the 120 by 200 dp size, passed through
	 * DensityUtil.dip2px, is applied to the window already showing. The negative offsets shift it
	 * left and up from the label.
	 */
	private void showPopup() {
		if (mTitlePopup == null) {
			mTitlePopup = new PopupWindow(mTitlePopupView);
			mTitlePopup.setFocusable(true);
			mTitlePopup.setBackgroundDrawable(new BitmapDrawable());// 这样就不会背景变暗，而且点击别地方或者按back还可以消失
			mTitlePopup.setOutsideTouchable(true);
			mTitlePopup.showAsDropDown(mLeftChoose, -DensityUtil.dip2px(this,16), -DensityUtil.dip2px(this,10));
			mTitlePopup.update(DensityUtil.dip2px(this,120), DensityUtil.dip2px(this,200));
		}else{
			mTitlePopup.showAsDropDown(mLeftChoose, -DensityUtil.dip2px(this,16), -DensityUtil.dip2px(this,10));
			mTitlePopup.update(DensityUtil.dip2px(this,120), DensityUtil.dip2px(this,200));
		}
	}
	

	/**
	 * Follows the same pattern as showPopup, anchored under the middle label and shifted further
	 * left, by 30 dp.
	 */
	private void showLocationPopup() {
		if (mLocationPopup == null) {
			mLocationPopup = new PopupWindow(mLocationPopupView);
			mLocationPopup.setFocusable(true);
			mLocationPopup.setBackgroundDrawable(new BitmapDrawable());// 这样就不会背景变暗，而且点击别地方或者按back还可以消失
			mLocationPopup.setOutsideTouchable(true);
			mLocationPopup.showAsDropDown(mMidChoose, -DensityUtil.dip2px(this,30), -DensityUtil.dip2px(this,10));
			mLocationPopup.update(DensityUtil.dip2px(this,120), DensityUtil.dip2px(this,200));
		}else{
			mLocationPopup.showAsDropDown(mMidChoose, -DensityUtil.dip2px(this,30), -DensityUtil.dip2px(this,10));
			mLocationPopup.update(DensityUtil.dip2px(this,120), DensityUtil.dip2px(this,200));
		}
	}
	
	/**
	 * Follows the same pattern again, with a wider and shorter 230 by 140 dp window shifted 140 dp
	 * left, so the month grid sits under the right-hand label.
	 */
	private void showTimePopup() {
		if (mTimePopup == null) {
			mTimePopup = new PopupWindow(mTimePopupView);
			mTimePopup.setFocusable(true);
			mTimePopup.setBackgroundDrawable(new BitmapDrawable());// 这样就不会背景变暗，而且点击别地方或者按back还可以消失
			mTimePopup.setOutsideTouchable(true);
			mTimePopup.showAsDropDown(mRightChoose, -DensityUtil.dip2px(this,140), -DensityUtil.dip2px(this,7));
			mTimePopup.update(DensityUtil.dip2px(this,230), DensityUtil.dip2px(this,140));
		}else{
			mTimePopup.showAsDropDown(mRightChoose, -DensityUtil.dip2px(this,140), -DensityUtil.dip2px(this,7));
			mTimePopup.update(DensityUtil.dip2px(this,230), DensityUtil.dip2px(this,140));
		}
	}

	/**
	 * Shows a waiting dialog, builds the parameter map and calls the cloud function in the
	 * background. The callback dismisses the dialog whether the call succeeded, failed or threw
	 * while binding. Only filters that differ from their defaults are sent: for keyword "x" with
	 * kinds 2 and month 0, the map is {query=x, relationship=2}.
	 */
	private void queryData(String keyword, int relationship, String destination, int month) {
		// Each call replaces waitDialog, so the callback dismisses whichever dialog was created
		// last.
		waitDialog = CreateDialog.waitingDialog(this,"");
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("query", keyword);
		if (relationship != 0){
			parameters.put("relationship", relationship);
		}
		// The null check is needed because the first query from onCreate passes no destination.
		if (!"全部".equals(destination) && destination != null) {
			parameters.put("destination", destination);
		}
		if (month != 0) {
			parameters.put("month", month);
		}
		AVCloud.callFunctionInBackground("search", parameters,new FunctionCallback<List<HashMap<String, Object>>>() {
					@Override
					public void done(List<HashMap<String, Object>> results, AVException e) {
						if (e == null&&results!=null) {
							try {
								// The header row's hits value becomes the count shown in the title
								// bar.
								mTitleMenuTv.setText(results.get(0).get("hits")+"篇游记");
								mAVObjects=results;
								// The first element is a header holding the "hits" count, not an
								// article. Removing it makes list positions match article rows.
								// mAVObjects is the same list as results, so the loop below also
								// sees the list without the header.
								mAVObjects.remove(0);
								// A new adapter is built for each result set rather than updating
								// the old one.
								mSearchDetailAdapter = new SearchDetailAdapter(SearchDetailActivity.this, mAVObjects);
								mKindDetail.setAdapter(mSearchDetailAdapter);
								
								// The location list is built only while it is still empty. It
								// therefore comes from the first successful search, and later
								// filtered searches do not shrink it.
								if (mLocations == null || mLocations.size() == 0) {
									mLocations = new ArrayList<String>();
									for(int i=0;i<results.size();i++){
										mLocations.add((String) results.get(i).get("destination"));
									}
									// The HashSet removes repeated destinations but does not keep
									// their order. "全部" is added first, so it stays at index 0 as
									// the no-filter entry.
									HashSet h = new HashSet(mLocations);  
									mLocations.clear();
									mLocations.add("全部");
						            mLocations.addAll(h);
									mLocationAdapter = new LocationAdapter(SearchDetailActivity.this, mLocations);
									mLocation.setAdapter(mLocationAdapter);
								}
							} catch (Exception e1) {
							}
						} 
						CreateDialog.dismiss(SearchDetailActivity.this, waitDialog);
					}
				});
	}
}
