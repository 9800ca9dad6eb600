/*
 * Hosts four bottom tabs, each backed by a fragment that is created the first time its tab is
 * opened and placed in R.id.id_content. On start it also initialises ShareSDK and registers push
 * alias, tags and a notification style. setTabSelection is the one switch point. It resets every
 * tab to its idle look and hides whatever fragments exist. It then highlights the chosen tab and
 * either adds that tab's fragment under a tag from "0" to "3" or shows the existing one, all in a
 * single transaction. The same tags are looked up in onCreate to recover fragments the manager
 * restored.
 */
package cn.obnovan.view.enter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.obnovan.R;
import cn.obnovan.view.fragment.FindFragment;
import cn.obnovan.view.fragment.FirstPageFragment;
import cn.obnovan.view.fragment.MeFragment;
import cn.obnovan.view.fragment.SelectFragment;
import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVUser;

import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{

	private RelativeLayout mTabFirstPage;
	private RelativeLayout mTabSelect;
	private RelativeLayout mTabFind;
	private RelativeLayout mTabMe;

	private ImageView mFirstPageIv;
	private ImageView mSelectIv;
	private ImageView mFindIv;
	private ImageView mMeIv;

	private TextView mFirstPageTv;
	private TextView mSelectTv;
	private TextView mFindTv;
	private TextView mMeTv;

	private FragmentManager fragmentManager;

	private FirstPageFragment mFirstPageFragment;
	private SelectFragment mSelectFragment;
	private FindFragment mFindFragment;
	private MeFragment mMeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ShareSDK.initSDK(this);
		
		initViews();
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager has restored the tabs it held; they are found by tag, so
		// that none is added again on top of its restored copy.
		mFirstPageFragment = (FirstPageFragment) fragmentManager.findFragmentByTag("0");
		mSelectFragment = (SelectFragment) fragmentManager.findFragmentByTag("1");
		mFindFragment = (FindFragment) fragmentManager.findFragmentByTag("2");
		mMeFragment = (MeFragment) fragmentManager.findFragmentByTag("3");
		// Opens on the first tab. If fragments were restored, this shows tab 0 and hides the
		// others rather than adding copies.
		setTabSelection(0);
		
		//极光推送设置标签
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("obnovan");
		// The alias is the username when someone is signed in, otherwise null. The tag is always
		// "obnovan".
		if(AVUser.getCurrentUser() != null){
			JPushInterface.setAliasAndTags(this, AVUser.getCurrentUser().getUsername(), tagSet);
		}
		else{
			JPushInterface.setAliasAndTags(this, null, tagSet);
		}
		
		// The builder is registered under id 2, so notifications that ask for builder 2 show the
		// launcher icon in the status bar.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		JPushInterface.setPushNotificationBuilder(2, builder);
	}

	private void initViews() {

		mTabFirstPage = (RelativeLayout) findViewById(R.id.firstpage_layout);
		mTabSelect = (RelativeLayout) findViewById(R.id.select_layout);
		mTabFind = (RelativeLayout) findViewById(R.id.find_layout);
		mTabMe = (RelativeLayout) findViewById(R.id.me_layout);

		mFirstPageIv = (ImageView) findViewById(R.id.firstpage_image);
		mSelectIv = (ImageView) findViewById(R.id.select_image);
		mFindIv = (ImageView) findViewById(R.id.find_image);
		mMeIv = (ImageView) findViewById(R.id.me_image);

		mFirstPageTv = (TextView) findViewById(R.id.firstpage_text);
		mSelectTv = (TextView) findViewById(R.id.select_text);
		mFindTv = (TextView) findViewById(R.id.find_text);
		mMeTv = (TextView) findViewById(R.id.me_text);

		mTabFirstPage.setOnClickListener(this);
		mTabSelect.setOnClickListener(this);
		mTabFind.setOnClickListener(this);
		mTabMe.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firstpage_layout:
			setTabSelection(0);
			break;
		case R.id.select_layout:
			setTabSelection(1);
			break;
		case R.id.find_layout:
			setTabSelection(2);
			break;
		case R.id.me_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * index is expected to be 0 to 3. Any other value still resets and hides every tab and
	 * commits, which leaves the content area empty.
	 */
	public void setTabSelection(int index) {
		// Resetting first means that only the chosen tab is highlighted after the switch.
		resetBtn();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Every existing fragment is hidden before one is shown or added, so only the chosen tab
		// is visible. Fragments here are hidden, never removed, so each one keeps its views across
		// tab switches.
		hideFragments(transaction);

		switch (index) {
		case 0:
			mFirstPageIv.setImageResource(R.drawable.tab_0_pressed);
			mFirstPageTv.setTextColor(getResources()
					.getColor(R.color.tab_pressed));
			if (mFirstPageFragment == null) {
				mFirstPageFragment = new FirstPageFragment();
				// This tag must match the one looked up in onCreate for this tab.
				transaction.add(R.id.id_content, mFirstPageFragment, "0");
			} else {
				transaction.show(mFirstPageFragment);
			}
			break;

		case 1:
			mSelectIv.setImageResource(R.drawable.tab_1_pressed);
			mSelectTv
					.setTextColor(getResources().getColor(R.color.tab_pressed));
			if (mSelectFragment == null) {
				mSelectFragment = new SelectFragment();
				transaction.add(R.id.id_content, mSelectFragment, "1");
			} else {
				transaction.show(mSelectFragment);
			}
			break;

		case 2:
			mFindIv.setImageResource(R.drawable.tab_2_pressed);
			mFindTv.setTextColor(getResources().getColor(R.color.tab_pressed));
			if (mFindFragment == null) {
				mFindFragment = new FindFragment();
				transaction.add(R.id.id_content, mFindFragment, "2");
			} else {
				transaction.show(mFindFragment);
			}
			break;

		case 3:
			mMeIv.setImageResource(R.drawable.tab_3_pressed);
			mMeTv.setTextColor(getResources().getColor(R.color.tab_pressed));
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.id_content, mMeFragment, "3");
			} else {
				transaction.show(mMeFragment);
			}
			break;
		}
		// The commit is carried out asynchronously, so the switch appears once the transaction
		// runs.
		transaction.commit();

	}

	/**
	 * Puts all four tabs back to their idle icon and white label; setTabSelection then colours the
	 * chosen one.
	 */
	private void resetBtn() {
		mFirstPageIv.setImageResource(R.drawable.tab_0);
		mSelectIv.setImageResource(R.drawable.tab_1);
		mFindIv.setImageResource(R.drawable.tab_2);
		mMeIv.setImageResource(R.drawable.tab_3);

		mFirstPageTv.setTextColor(getResources().getColor(R.color.white));
		mSelectTv.setTextColor(getResources().getColor(R.color.white));
		mFindTv.setTextColor(getResources().getColor(R.color.white));
		mMeTv.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Only fragments that were already created are hidden. A null field means that tab has not
	 * been opened yet, so there is nothing to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFirstPageFragment != null) {
			transaction.hide(mFirstPageFragment);
		}
		if (mSelectFragment != null) {
			transaction.hide(mSelectFragment);
		}
		if (mFindFragment != null) {
			transaction.hide(mFindFragment);
		}
		if (mMeFragment != null) {
			transaction.hide(mMeFragment);
		}
	}

}
