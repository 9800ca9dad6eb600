/*
 * Signs a user in, either with a phone number and password or through a third-party platform found
 * in ShareSDK's platform list, and loads that user's data into static fields of MApplication. Both
 * paths end in queryInfo, which stores the user's userInfomation row, then fetches the
 * MyFavorArticle and MyTourArticle relations one after the other and closes the screen. The
 * third-party path first creates a userInfomation row when none exists, so that queryInfo can find
 * one. The single waitDialog field is shown when a login starts and is dismissed before each
 * failure message and before the screen closes.
 */
package cn.obnovan.view.enter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.CommonUtils;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyToast;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener , PlatformActionListener {

	private TextView mTitlel,mRegist;
	private ImageView mBackIv,mTitleMenuIv;

	private EditText mPhonenum,mPassword;
	private TextView mLogin,mForgetpassword;
	private ImageView mWeixin,mQQ,mWeibo;
	
	/**
	 * Waiting dialog of the login in progress. It is assigned afresh on each attempt and dismissed
	 * from the background callbacks that end the attempt.
	 */
	private MDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {

		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    觅游");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		
		mTitleMenuIv=(ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		
	    mRegist=(TextView)findViewById(R.id.title_menu_tv);
	    mRegist.setVisibility(View.VISIBLE);
	    mRegist.setText("注册");
	    mRegist.setOnClickListener(this);
	    
	    mPhonenum=(EditText)findViewById(R.id.phonenum);
	    mPassword=(EditText)findViewById(R.id.password);
	    mLogin=(TextView)findViewById(R.id.login);
	    mLogin.setOnClickListener(this);
	    mForgetpassword=(TextView)findViewById(R.id.forgetpassword);
	    mForgetpassword.setOnClickListener(this);
	    
	    mWeixin=(ImageView)findViewById(R.id.weixin);
	    mWeixin.setOnClickListener(this);
	    mQQ=(ImageView)findViewById(R.id.qq);
	    mQQ.setOnClickListener(this);
	    mWeibo=(ImageView)findViewById(R.id.weibo);
	    mWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		
		switch (v.getId()) {
		case R.id.login:
			// Only emptiness is checked here; whether the number and password match an account is
			// left to the server.
			if(mPhonenum.getText().length()==0){
				new MyToast(this).showinfo("请输入手机号");
				break;
			}
			if(mPassword.getText().length()==0){
				new MyToast(this).showinfo("请输入密码");
				break;
			}
			
			login(mPhonenum.getText().toString(),mPassword.getText().toString());
			
			break;	
			
		case R.id.forgetpassword:
			Intent mIntent=new Intent(this,FindPswActivity.class);
			startActivity(mIntent);
			break;
		
		// These names are matched as substrings of the names ShareSDK reports, so they must stay
		// in line with them.
		case R.id.weixin:
			SSOLogin("Wechat");
			break;
			
		case R.id.qq:
			SSOLogin("QQ");
			break;
			
		case R.id.weibo:
			SSOLogin("SinaWeibo");
			break;
		
		case R.id.title_back_iv:
			finish();
			break;
			
		case R.id.title_menu_tv:
			Intent mIntent2=new Intent(this,RegistActivity.class);
			startActivity(mIntent2);
			break;
		default:
			break;
		}
	}

	
	/**
	 * The sign-in runs in the background. On success, control passes to queryInfo, which keeps the
	 * dialog open until the user's data is loaded.
	 */
	private void login(String phone,String psw){
		
		waitDialog=CreateDialog.waitingDialog(this, "");
		AVUser.logInInBackground(phone, psw, new LogInCallback<AVUser>() {

			@Override
			public void done(final AVUser user, AVException e) {
				if(e!=null){
					
					CreateDialog.dismiss(LoginActivity.this, waitDialog);
					
					// Only codes 210 and 211 show a message; any other error just closes the
					// dialog.
					switch (e.getCode()) {
					case 210:
						new MyToast(LoginActivity.this).showinfo("用户名或密码错误");
						break;
					case 211:
						new MyToast(LoginActivity.this).showinfo("用户不存在");
						break;

					default:
						break;
					}
				}
				else{
					
					queryInfo(user);
				}
			}});
	
		
	}
	
	
	/**
	 * Takes the first platform whose name contains name, and does nothing if none matches. If an
	 * authorization is still valid, the stored account is removed and no authorization starts on
	 * this click. Otherwise authorization starts, and this activity receives the result in
	 * onComplete.
	 */
	private void SSOLogin(String name){
		Platform mPlat=null;
		Platform[] mList;
		mList=ShareSDK.getPlatformList();
		for(Platform plat:mList){
			if(plat.getName().contains(name)){
				mPlat=plat;
				break;
			}
		}
		if(null!=mPlat){
			if(mPlat.isAuthValid()){//removeAccount
				mPlat.removeAccount(true);
			}
			else{
				mPlat.SSOSetting(false);
				mPlat.setPlatformActionListener(this);
				mPlat.authorize();
			}
		}
	}
	//查询用户数据
	private void queryInfo(AVUser user){
		// Finds the userInfomation row whose userObject points to this user, with the headImage
		// pointer included in the result.
		AVQuery<AVObject> query=new AVQuery<AVObject>("userInfomation");
		query.whereEqualTo("userObject", user);
		query.include("userInfomation.headImage");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(final List<AVObject> userInfos, AVException e) {
				if(e!=null||userInfos.size()==0){
					CreateDialog.dismiss(LoginActivity.this, waitDialog);
					new MyToast(LoginActivity.this).showinfo("登录失败");
				}else{
					// The first matching row is taken. Without one, or on an error, the login
					// ends above with a message.
					MApplication.mAvObject_userinfo=userInfos.get(0);
					AVRelation<AVObject> query= userInfos.get(0).getRelation("MyFavorArticle");
					query.getQuery().findInBackground(new FindCallback<AVObject>() {

						@Override
						public void done(List<AVObject> favorites, AVException e) {
							// A failed favorites query leaves MApplication.mFavorate as it was,
							// and the chain still goes on to the tour query.
							if(e==null){
								MApplication.mFavorate=favorites;
							}
							// This runs inside the favorites callback, so the two relation fetches
							// happen one after the other, never at the same time.
							AVRelation<AVObject> query1= userInfos.get(0).getRelation("MyTourArticle");
							query1.getQuery().findInBackground(new FindCallback<AVObject>() {

								@Override
								public void done(List<AVObject> tours, AVException e) {
									if(e==null){
										MApplication.mWrite=tours;
									}
									
									// Only the end of this chain closes the dialog and the screen,
									// so both lists have been tried before the activity finishes.
									CreateDialog.dismiss(LoginActivity.this, waitDialog);
									onBackPressed();
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard before finishing. It is also the normal exit after a successful
	 * login.
	 */
	@Override
	public void onBackPressed() {
		CommonUtils.hideInputMethod(this);
		finish();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
	}



	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The dialog is created through runOnUiThread, while the rest of this method goes on at
		// once on the calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog=CreateDialog.waitingDialog(LoginActivity.this, "");
			}
		});
		final String userId= platform.getDb().getUserId();
		// With an empty user id, no cloud login starts.
		if(!TextUtils.isEmpty(userId)){
			
			// Maps the platform to the label sent to the cloud: a name containing Wechat gives
			// weixin, one containing QQ gives qq, and anything else gives weibo. For example,
			// SinaWeibo falls to the last branch.
			String pf="weixin";
			if(platform.getName().contains("Wechat")){
				pf="weixin";
			}else if(platform.getName().contains("QQ")){
				pf="qq";
			}else{
				pf="weibo";
			}
			// Passes the token, the expiry time as a decimal string, the label and the user id.
			AVUser.AVThirdPartyUserAuth auth=new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(), String.valueOf(platform.getDb().getExpiresTime()), pf, userId);
			
			AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {

				@Override
				public void done(final AVUser user, AVException e) {
					if(e==null)
					{
						new MyToast(LoginActivity.this).showinfo("绑定成功");
						// A userInfomation row is saved on the user's first third-party login only,
						// before the info query runs; later logins reuse it.
						AVQuery<AVObject> query=new AVQuery<AVObject>("userInfomation");
						query.whereEqualTo("userObject", user);
						query.findInBackground(new FindCallback<AVObject>() {

							@Override
							public void done(List<AVObject> userInfos, AVException e) {
								// A failed lookup ends the login with a message; an existing row
								// goes straight to queryInfo.
								if(e!=null){
									CreateDialog.dismiss(LoginActivity.this, waitDialog);
									new MyToast(LoginActivity.this).showinfo("登录失败");
								}else if(userInfos.size()>0){
									queryInfo(user);
								}else{
									AVObject	userInfomation =new AVObject("userInfomation");
									userInfomation.put("userObject", user);
									userInfomation.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(AVException e) {
											if(e==null){
												queryInfo(user);
											}else{
												CreateDialog.dismiss(LoginActivity.this, waitDialog);
												new MyToast(LoginActivity.this).showinfo("登录失败");
											}
										}
									});
								}
							}
						});

					}else
					{
						Log.e("error",e.getMessage());
						CreateDialog.dismiss(LoginActivity.this, waitDialog);
						new MyToast(LoginActivity.this).showinfo("绑定失败");
					}
					
				}
			});
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		
	}
}
