/*
 * Shows the signed-in user's profile and article lists, or a login prompt when nobody is signed
 * in. Both ViewStub layouts are inflated once in initViews, and onResume only flips their
 * visibility after reading AVUser.getCurrentUser(). Profile data moves through static fields on
 * MApplication. queryData fetches and caches the userInfomation row, initData renders it, and
 * queryArticle then loads the favourite and written-article relations into MApplication.mFavorate
 * and MApplication.mWrite. Those two cached lists feed the MeAdapter list, which the save and
 * write tabs swap between, and tapping a row opens that article in WVActivity.
 */
package cn.obnovan.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.view.detail.InfoActivity;
import cn.obnovan.view.enter.BaseFragment;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.more.MsgActivity;
import cn.obnovan.view.more.SettingActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyListView;
import cn.obnovan.widget.RoundImageView;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	private ScrollView mSV;
	private MyListView mCollection;

	private ImageView mSetting;
	private ImageView mMsg;
	private TextView mTitle;
	private ViewStub mNoLogin;
	private View mNoLoginview;
	private ViewStub mLogin;
	private View mLoginview;
	private TextView mLoginTV;

	// 登陆之后初始化控件-------
	private RoundImageView mHead;
	private TextView mName;
	private ImageView mSexy;
	private TextView mSign;
	private ImageView mSignimg;
	// 初始化favorite--------------
	private TextView mSaveCount;
	private TextView mWriteCount;
	private LinearLayout mSaveLL;
	private LinearLayout mWriteLL;
	private ImageView mFavimg;
	private ImageView mMyimg;
	private RelativeLayout mVIPWriteRL;
	/**
	 * Replaced rather than updated whenever the list source changes; the item click listener
	 * always reads rows through whichever adapter is current.
	 */
	private MeAdapter mMeAdapter;

	/**
	 * Refreshed on every onResume; queryData matches profile rows against it.
	 */
	private AVUser currentUser;

	/**
	 * Created only in queryData and dismissed once the queryArticle chain has finished.
	 */
	private MDialog waitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_me, container, false);
		initViews(mRootView);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		//统计Fragment
		AVAnalytics.onFragmentStart("me-fragment");
		// Read again on every resume, so a sign-in or sign-out made on another screen shows up
		// when this fragment comes back, without recreating the view.
		currentUser = AVUser.getCurrentUser();
		if (currentUser == null) {
			mNoLoginview.setVisibility(View.VISIBLE);
			mLoginview.setVisibility(View.INVISIBLE);
			mMsg.setVisibility(View.INVISIBLE);
		} else {
			mLoginview.setVisibility(View.VISIBLE);
			mNoLoginview.setVisibility(View.INVISIBLE);
			mMsg.setVisibility(View.VISIBLE);
			// A cached profile skips the network lookup, but initData still reloads both article
			// relations.
			if(MApplication.mAvObject_userinfo!=null){
				initData();
			}else{
				queryData();
			}
		}
	}

	private void initViews(View view) {
		mMsg = (ImageView) view.findViewById(R.id.title_back_iv);
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setImageResource(R.drawable.ic_msg);
		mMsg.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, DensityUtil.dip2px(getActivity(), 8), 0);
		mMsg.setOnClickListener(this);
		mTitle = (TextView) view.findViewById(R.id.title_text_l);
		mTitle.setText("    我");
		mSetting = (ImageView) view.findViewById(R.id.title_menu_iv);
		mSetting.setImageResource(R.drawable.ic_setting);
		mSetting.setPadding(0, DensityUtil.dip2px(getActivity(), 12),0, DensityUtil.dip2px(getActivity(), 12));
		mSetting.setOnClickListener(this);
		// 初始化decidelogin-----------------
		mNoLogin = (ViewStub) view.findViewById(R.id.viewstub_nologin);
		// Both stubs are inflated up front, so the findViewById calls below reach views in either
		// layout through mRootView, and mNoLoginview and mLoginview exist by the time onResume
		// runs.
		mNoLoginview = mNoLogin.inflate();
		mLogin = (ViewStub) view.findViewById(R.id.viewstub_login);
		mLoginview = mLogin.inflate();
		mLoginTV = (TextView) mRootView.findViewById(R.id.login);
		mLoginTV.setOnClickListener(this);
		// Hidden again after the title setup above; onResume shows it only for a signed-in user.
		mMsg.setVisibility(View.INVISIBLE);
		// 登陆之后初始化控件----------------
		mHead = (RoundImageView) mRootView.findViewById(R.id.head);
		mHead.setOnClickListener(this);
		mName = (TextView) mRootView.findViewById(R.id.name);
		mName.setOnClickListener(this);
		mSexy = (ImageView) mRootView.findViewById(R.id.sexy);
		mSexy.setOnClickListener(this);
		mSign = (TextView) mRootView.findViewById(R.id.sign);
		mSign.setOnClickListener(this);
		mSignimg = (ImageView) mRootView.findViewById(R.id.signimg);
		mSignimg.setOnClickListener(this);
		// 初始化favorite--------------
    	mSaveCount = (TextView) mRootView.findViewById(R.id.save_count);
    	mWriteCount = (TextView) mRootView.findViewById(R.id.write_count);
		mSaveLL = (LinearLayout) mRootView.findViewById(R.id.save_ll);
		mSaveLL.setOnClickListener(this);
		mWriteLL = (LinearLayout) mRootView.findViewById(R.id.write_ll);
		mWriteLL.setOnClickListener(this);
		mVIPWriteRL = (RelativeLayout) mRootView.findViewById(R.id.vip_write_ll);
		mFavimg = (ImageView) mRootView.findViewById(R.id.fav_img);
		mMyimg = (ImageView) mRootView.findViewById(R.id.my_img);
		mSV = (ScrollView) mRootView.findViewById(R.id.me_sv);
		mCollection=(MyListView) mRootView.findViewById(R.id.collect);
		mCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  	// Row data comes from the adapter currently set, so after a tab switch a tap opens
			  	// an item from the matching favourite or written list.
			  	Intent mIntent=new Intent(getActivity(),WVActivity.class);
			  	mIntent.putExtra("ARTICLE_ID", mMeAdapter.getItem(position).getObjectId());
			  	mIntent.putExtra("ARTICLE_TITLE", mMeAdapter.getItem(position).getString("title"));
			  	mIntent.putExtra("ARTICLE_TITLE_SUB", mMeAdapter.getItem(position).getString("subtitle"));
			  	// ARTICLE_IMG is added only when the article has a squareBackground file;
			  	// otherwise the extra is left out of the Intent.
			  	if(mMeAdapter.getItem(position).getAVFile("squareBackground")!=null){
			  	mIntent.putExtra("ARTICLE_IMG", mMeAdapter.getItem(position).getAVFile("squareBackground").getUrl());
			  	}
			  	startActivity(mIntent);
			}
			
		});
	}

	private void initData() {
		if (MApplication.mAvObject_userinfo != null) {
			if (MApplication.mAvObject_userinfo.getAVFile("headImage") != null) {
				ImageLoader.getInstance().displayImage(MApplication.mAvObject_userinfo.getAVFile("headImage").getUrl(),mHead, MApplication.options);
			}
			mName.setText(MApplication.mAvObject_userinfo.getString("nickname"));
			// Any sex value other than "male", including a missing one, shows the female icon, and
			// calling equals on the literal keeps a null value from throwing.
			if ("male".equals(MApplication.mAvObject_userinfo.getString("sex"))) {
				mSexy.setImageResource(R.drawable.male);
			} else {
				mSexy.setImageResource(R.drawable.female);
			}
			mSign.setText(MApplication.mAvObject_userinfo.getString("userDesc"));
			// The VIP row's visibility is checked later by the save-tab handler to decide whether
			// to swap the tab icons.
			if (MApplication.mAvObject_userinfo.getBoolean("vip")) {
				mVIPWriteRL.setVisibility(View.VISIBLE);
			} else {
				mVIPWriteRL.setVisibility(View.GONE);
			}
		}
    	// Runs after the header is filled, so the counts and list refresh on every initData,
    	// whether the profile came from the cache or from queryData.
    	queryArticle();
	}

	@Override
	public void onClick(View v) {
		// Head, name, sex icon, sign text and sign image all lead to InfoActivity.
		switch (v.getId()) {
		case R.id.head:
			openInfo();
			break;
		case R.id.name:
			openInfo();
			break;
		case R.id.sexy:
			openInfo();
			break;
		case R.id.sign:
			openInfo();
			break;
		case R.id.save_ll:
			mMeAdapter=new MeAdapter(getActivity(), MApplication.mFavorate);
			mCollection.setAdapter(mMeAdapter);
			// Icons are swapped only while the VIP write row is shown; for other users the save
			// tab leaves the images unchanged.
			if(mVIPWriteRL.getVisibility()==View.VISIBLE){
			mFavimg.setImageResource(R.drawable.articlefaved);
			mMyimg.setImageResource(R.drawable.pen);
			}
			break;
		case R.id.write_ll:
			// Lists whatever MApplication.mWrite holds, which queryArticle fills from the
			// MyTourArticle relation.
			mMeAdapter=new MeAdapter(getActivity(), MApplication.mWrite);
			mCollection.setAdapter(mMeAdapter);
			mFavimg.setImageResource(R.drawable.articlefavgray);
			mMyimg.setImageResource(R.drawable.penselected);
			break;
		case R.id.login:
			Intent mIntent=new Intent(getActivity(),LoginActivity.class);
			startActivity(mIntent);
			break;
		case R.id.signimg:
			openInfo();
			break;
		case R.id.title_back_iv:
			Intent mIntent_msg = new Intent(getActivity(), MsgActivity.class);
			startActivity(mIntent_msg);
			break;
		case R.id.title_menu_iv:
			Intent mIntent_setting = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(mIntent_setting);
			break;
		default:
			break;
		}
	}

	private void openInfo() {
			Intent mIntent = new Intent(getActivity(), InfoActivity.class);
			startActivity(mIntent);
	}

	private void queryData() {
		// This dialog is dismissed at the end of queryArticle's chained callbacks, or when no
		// profile is found.
		waitDialog=CreateDialog.waitingDialog(getActivity(),"");
		AVQuery<AVObject> query = new AVQuery<AVObject>("userInfomation");
    	// Profile rows are matched by their userObject pointer to the signed-in user.
    	query.whereEqualTo("userObject", currentUser);
    	query.include("userInfomation.headImage");
    	query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null && avObjects.size() > 0) {
					// The first match is cached app-wide as this user's profile. On error, or with
					// no profile row, nothing is updated and only the dialog closes.
					MApplication.mAvObject_userinfo = avObjects.get(0);
					initData();
				} else {
					CreateDialog.dismiss(getActivity(), waitDialog);
				}
			}
		});
	}

	private void queryArticle() {
		// Loads the MyFavorArticle relation first and starts the MyTourArticle query only from its
		// callback, so the dialog is dismissed once, after both have returned.
		MApplication.mAvObject_userinfo.getRelation("MyFavorArticle").getQuery().include("authorinformation.headImage").findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> favorites, AVException e) {
				// On error the previous mFavorate is kept, its count and list are not refreshed,
				// and the second query still runs.
				if(e==null){
					MApplication.mFavorate=favorites;
					if(MApplication.mFavorate!=null){
						mSaveCount.setText(""+MApplication.mFavorate.size());
						// A successful load resets the list to favourites, whichever tab was
						// showing before.
						mMeAdapter=new MeAdapter(getActivity(), MApplication.mFavorate);
						mCollection.setAdapter(mMeAdapter);
					}
				}
				MApplication.mAvObject_userinfo.getRelation("MyTourArticle").getQuery().include("authorinformation.headImage").findInBackground(new FindCallback<AVObject>() {
					
					@Override
					public void done(List<AVObject> tours, AVException e) {
						// On error mWrite keeps its old value; the dialog is dismissed either way.
						if(e==null){
							MApplication.mWrite=tours;
							if(MApplication.mWrite!=null){
								mWriteCount.setText(""+MApplication.mWrite.size());
							}
						}
						CreateDialog.dismiss(getActivity(), waitDialog);
					}
				});
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//统计Fragment
		AVAnalytics.onFragmentEnd("me-fragment");
	}

}
