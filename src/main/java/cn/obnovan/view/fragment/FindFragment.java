/*
 * Fills a discovery screen from the cloud function "getVips": the first returned user map fills a
 * large header, and the rest fill a grid through FindAdapter 500 ms later. Header and grid taps
 * open FindActivity with that user's objectId. The title button leads to login, AboutActivity or a
 * dialog, depending on the cached MApplication.mAvObject_userinfo. zanClick adds or removes the
 * current user in the target's "fans" relation, moves "zanCount" by one, then reruns queryData so
 * header and grid are rebuilt from server data.
 */
package cn.obnovan.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.view.detail.AboutActivity;
import cn.obnovan.view.detail.FindActivity;
import cn.obnovan.view.enter.BaseFragment;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyGridView;
import cn.obnovan.widget.MyToast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends BaseFragment implements View.OnClickListener {
	private View mRootView;
	private ScrollView msv;
	private TextView mTitle;
	private ImageView mSearch;
	private ImageView mHeadContent;
	private RelativeLayout.LayoutParams mHeadLL;
	private MyGridView mGridView;
	private TextView mJoin;
	private ImageView mZanic;
	private TextView mZan;
	private TextView mDescr;
	private TextView mNick;
	/**
	 * Grid rows: the same list object the cloud call returned, minus its first entry, shared by
	 * reference with the adapter.
	 */
	private List<HashMap<String, Object>> mAVObjects;
	private FindAdapter mFindAdapter;
	/**
	 * objectId of the header user; null until the first successful query, so an earlier header tap
	 * sends a null extra.
	 */
	private String userInfoId;
	private MDialog mDialog;
	private HashMap<String, Object> mFirstUserinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_find, container, false);

		initViews(mRootView);

		// The query must follow initViews, because its callback writes into the header views that
		// initViews looks up.
		queryData();

		return mRootView;
	}

	private void initViews(View view) {
		msv = (ScrollView) view.findViewById(R.id.msv);
		mTitle = (TextView) view.findViewById(R.id.title_text_l);
		mTitle.setText(getString(R.string.tab_2));
		mSearch = (ImageView) view.findViewById(R.id.title_menu_iv);
		mSearch.setVisibility(View.INVISIBLE);
		mJoin = (TextView) view.findViewById(R.id.title_menu_tv);
		mJoin.setText(R.string.title_menu_0);
		mJoin.setVisibility(View.VISIBLE);
		mJoin.setOnClickListener(this);
		// A vip user's join button is recoloured with divide0 but stays clickable; onClick answers
		// it with a dialog.
		if(MApplication.mAvObject_userinfo!=null&&MApplication.mAvObject_userinfo.getBoolean("vip")){
			mJoin.setTextColor(getActivity().getResources().getColor(R.color.divide0));
		}
		
		mHeadContent = (ImageView) view.findViewById(R.id.headcontent);
		mHeadContent.setOnClickListener(this);
		mZanic = (ImageView) view.findViewById(R.id.zanic);
		mZanic.setOnClickListener(this);
		mZan = (TextView) view.findViewById(R.id.zan);
		mDescr = (TextView) view.findViewById(R.id.descr);
		mNick = (TextView) view.findViewById(R.id.nick);

		mGridView = (MyGridView) view.findViewById(R.id.list);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(getActivity(), FindActivity.class);
				mIntent.putExtra("FIND",
						(String) mAVObjects.get(position).get("objectId"));
				startActivity(mIntent);
			}
		});
		mHeadLL = (RelativeLayout.LayoutParams) this.mHeadContent.getLayoutParams();
		// The header keeps a 750:460 ratio to the screen width, e.g. 1080 px wide gives 1080 * 460
		// / 750 = 662 px after integer division.
		mHeadLL.height = DensityUtil.getWidthPixels(getActivity()) * 460 / 750;
		mHeadContent.setLayoutParams(mHeadLL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headcontent:
			Intent mIntent = new Intent(getActivity(), FindActivity.class);
			mIntent.putExtra("FIND", userInfoId);
			startActivity(mIntent);
			break;
		case R.id.title_menu_tv:
			// No cached user opens login, a vip user gets a one-button dialog, and anyone else is
			// sent to AboutActivity.
			if(MApplication.mAvObject_userinfo!=null){
				if(MApplication.mAvObject_userinfo.getBoolean("vip")){
					mDialog = CreateDialog.alertDialog(
							getActivity(),
							"您已经是觅客了，赶紧去发表游记吧",
							null,
							"",
							"确定",
							null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
				}else{
					Intent mIntent0 = new Intent(getActivity(), AboutActivity.class);
					startActivity(mIntent0);
				}
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.zanic:
			// There is no break here. It falls into default, which does nothing. Until getVips has
			// filled the header there is no one to like.
			if(mFirstUserinfo!=null){
				zanClick(mFirstUserinfo,mZanic);
			}
		default:
			break;
		}
	}

	private void queryData() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		if(MApplication.mAvObject_userinfo!=null){
			parameters.put("userInfoId",MApplication.mAvObject_userinfo.getObjectId());
		}
		AVCloud.callFunctionInBackground("getVips", parameters,
				new FunctionCallback<List<HashMap<String, Object>>>() {

					@Override
					public void done(final List< HashMap<String, Object>> vips, AVException e) {
						// Errors, null and empty results leave the header and grid as they were.
						if (e == null&&vips!=null&&vips.size()>0) {
							mFirstUserinfo = vips.get(0);
							userInfoId = (String) mFirstUserinfo.get("objectId");
							ImageLoader.getInstance().displayImage(mFirstUserinfo.get("headImage")==null?null:((AVFile)mFirstUserinfo.get("headImage")).getUrl(), mHeadContent, MApplication.options);
							mZan.setText(""+mFirstUserinfo.get("zanCount"));
							mDescr.setText((String)mFirstUserinfo.get("userDesc"));
							mNick.setText(""+mFirstUserinfo.get("nickname"));
							if((Boolean)mFirstUserinfo.get("faned")){
								mZanic.setImageResource(R.drawable.ic_zaned);
							}else{
								mZanic.setImageResource(R.drawable.ic_zan_w);
							}
							// With only one result the grid keeps whatever adapter it already had.
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									if(vips.size()>1){
										mAVObjects = vips;
										// Removing index 0 changes the returned list itself, so
										// vips and mAVObjects drop the header user together;
										// mFirstUserinfo was taken before this and still holds
										// that map.
										mAVObjects.remove(0);
										mFindAdapter = new FindAdapter(FindFragment.this, mAVObjects);
										mGridView.setAdapter(mFindAdapter);										
									}
								}
							}, 500);
						}
					}
				});
	}
	/**
	 * Called from the header icon and from every FindAdapter cell; the map's "faned" flag chooses
	 * between removing and adding the current user. The target is fetched again by objectId before
	 * its relation and counter change, and on a successful save the icon is switched, a toast is
	 * shown and queryData reloads. With no cached user it opens login instead.
	 */
	public void zanClick(final HashMap<String, Object> userinfo,final ImageView zanic){
		if(MApplication.mAvObject_userinfo!=null){
			//取消赞
			if((Boolean)userinfo.get("faned")){
				AVQuery<AVObject> query = new AVQuery<AVObject>("userInfomation");
				query.whereEqualTo("objectId", userinfo.get("objectId"));
				query.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> objects, AVException e) {
						if (e == null) {
							// Only the first result is used, so the query is expected to find the
							// object.
							AVRelation<AVObject> mAVRelation = objects.get(0).getRelation("fans");
							mAVRelation.remove(MApplication.mAvObject_userinfo);
							// The relation change and the counter change go out in the same
							// saveInBackground call.
							objects.get(0).increment("zanCount", -1);
							objects.get(0).saveInBackground(new SaveCallback(){
								@Override
								public void done(AVException ave) {
									if(ave==null){
										// View and toast work is posted to the UI thread from the
										// save callback.
										getActivity().runOnUiThread(new Runnable(){
											@Override
											public void run() {
													new MyToast(getActivity()).showinfo("已取消赞");
													zanic.setImageResource(R.drawable.ic_zan_w);
													// Reloading refreshes "faned" in every map; without
													// it the local map would keep the old flag and the
													// next tap would repeat the same action.
													queryData();
											}});
									}
								}});
						}
					}});
				//赞一下
			}else{
				AVQuery<AVObject> query = new AVQuery<AVObject>("userInfomation");
				query.whereEqualTo("objectId", userinfo.get("objectId"));
				query.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> objects, AVException e) {
						if (e == null) {
							// Mirrors the branch above: adds the user to "fans" and raises
							// "zanCount" by one.
							AVRelation<AVObject> mAVRelation = objects.get(0).getRelation("fans");
							mAVRelation.add(MApplication.mAvObject_userinfo);
							objects.get(0).increment("zanCount", 1);
							objects.get(0).saveInBackground(new SaveCallback(){
								@Override
								public void done(AVException ave) {
									if(ave==null){
										getActivity().runOnUiThread(new Runnable(){
											@Override
											public void run() {
													new MyToast(getActivity()).showinfo("已赞");
													zanic.setImageResource(R.drawable.ic_zaned);
													queryData();
											}});
									}
								}});
						}
					}});
			}
		}else{
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// onResume uses the same name, so the analytics start and end calls pair up.
		AVAnalytics.onFragmentEnd("mike-fragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("mike-fragment");
	}

}
