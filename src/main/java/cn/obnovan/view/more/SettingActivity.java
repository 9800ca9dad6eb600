/*
 * Provides a settings screen with three actions. Feedback opens FeedbackActivity, clear asks for
 * confirmation and then wipes local app data, and logout signs the user out. Both clear and logout
 * show a waiting dialog, post their work on a Handler with a short delay, then dismiss the dialog
 * and finish the activity.
 */
package cn.obnovan.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.DataCleanManager;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;

import com.avos.avoscloud.AVUser;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView mBackIv;
	private TextView mTitlel;
	private ImageView mTitleMenuIv;
	private TextView mLogout;
	private RelativeLayout mFeedback;
	private RelativeLayout mClear;
	/**
	 * This is kept as a field so the button listeners created inside onClick can dismiss the same
	 * dialog.
	 */
	private MDialog mDialog;
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    设置");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		
		mLogout=(TextView) findViewById(R.id.logout);
		mLogout.setOnClickListener(this);
		
		mFeedback=(RelativeLayout) findViewById(R.id.feedback);
		mFeedback.setOnClickListener(this);
		
		mClear=(RelativeLayout) findViewById(R.id.clear);
		mClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			Intent mIntent=new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(mIntent);
			break;
		case R.id.clear:
			mDialog = CreateDialog.alertDialog(this, "确定清除缓存？", null, "取消", "确定", 
					new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					}, new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							waitDialog = CreateDialog.waitingDialog(SettingActivity.this,"");
							// The Handler is created on the UI thread, so the cleanup runs there
							// one second later rather than on a background thread. The waiting
							// dialog stays up during the delay.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Databases, external and internal cache, files and shared
									// preferences are all cleared before the dialog is dismissed
									// and the screen closes.
									DataCleanManager.cleanDatabases(SettingActivity.this);
									DataCleanManager.cleanExternalCache(SettingActivity.this);
									DataCleanManager.cleanFiles(SettingActivity.this);
									DataCleanManager.cleanInternalCache(SettingActivity.this);
									DataCleanManager.cleanSharedPreference(SettingActivity.this);
									CreateDialog.dismiss(SettingActivity.this,waitDialog);
									finish();
								}
							},1000);
							
						}
							});
			break;
		case R.id.logout://注销
			waitDialog = CreateDialog.waitingDialog(this,"");
			// Logout waits half a second on the UI thread with the waiting dialog showing before
			// doing its work.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Besides ending the cloud session, the static mAvObject_userinfo, mFavorate
					// and mWrite fields on MApplication are set to null, so their old values are
					// not reused after logout.
					AVUser.logOut();
					MApplication.mAvObject_userinfo = null;
					MApplication.mFavorate = null;
					MApplication.mWrite = null;
					CreateDialog.dismiss(SettingActivity.this,waitDialog);
					finish();
				}
			},500);
			break;
		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}

	}
}
