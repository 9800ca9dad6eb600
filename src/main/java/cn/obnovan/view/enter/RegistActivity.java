/*
 * Registers a new account with a phone number, a password and an SMS code. Tapping the code button
 * asks the cloud to send a code; once the send succeeds, a 60-second countdown starts and keeps
 * the button disabled. Registering runs three background calls in order: the code is checked
 * against the number, a user whose username is that number is signed up, and a userInfomation row
 * linking the user and the number is saved. A failure at any step stops the chain with a message,
 * and the screen closes only after the row is saved.
 */
package cn.obnovan.view.enter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.utils.CommonUtils;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyToast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;

public class RegistActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitlel,mRegist;
	private ImageView mBackIv,mTitleMenuIv;
	
	private EditText mSetphonenum,mSetpassword,mSetverify;
	private TextView mGetverify;
	
	private String mCode;
	/**
	 * A new countdown is created on each successful send, and the latest one is cancelled in
	 * onDestroy.
	 */
	private countDownTimer mCountDownTimer;

	private MDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initViews();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    新用户注册");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		
		mSetphonenum=(EditText)findViewById(R.id.setphonenum);
		mSetpassword=(EditText)findViewById(R.id.setpassword);
		mSetverify=(EditText)findViewById(R.id.setverify);
		mGetverify=(TextView)findViewById(R.id.getverify);
		mGetverify.setOnClickListener(this);
		mRegist=(TextView)findViewById(R.id.regist);
		mRegist.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverify:
			// Only an empty field is rejected; the format of the number is left to the SMS
			// service.
			if(mSetphonenum.getText().length()==0){
			new MyToast(this).showinfo("请输入正确的手机号");
				break;
			}
			verify(mSetphonenum.getText().toString());
			break;
			
		case R.id.regist:
			if(mSetphonenum.getText().length()==0){
				new MyToast(this).showinfo("请输入正确的手机号");
					break;
			}
			if(mSetpassword.getText().length()==0){
				new MyToast(this).showinfo("请输入密码");
					break;
			}
			if(mSetverify.getText().length()==0){
				new MyToast(this).showinfo("请输入验证码");
					break;
			}
			
			regist(mSetphonenum.getText().toString(),mSetpassword.getText().toString(),mSetverify.getText().toString());

			break;
			
		case R.id.title_back_iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown starts only in the success callback, so a failed send leaves the button
	 * usable.
	 */
	private void verify(String phone){
		AVOSCloud.requestSMSCodeInBackground(phone, new RequestMobileCodeCallback(){

			@Override
			public void done(AVException e) {
				if(e!=null){
					new MyToast(RegistActivity.this).showinfo("验证码发送失败");
				}
				else{
					new MyToast(RegistActivity.this).showinfo("验证码发送成功");
					mCountDownTimer=new countDownTimer();
					mCountDownTimer.start();
				}
			}});
	}

	@SuppressWarnings("deprecation")
	private void regist(final String phone,final String psw,String code){
		
		waitDialog=CreateDialog.waitingDialog(this, "");
		
		AVOSCloud.verifyCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {

			@Override
			public void done(AVException e) {
				if(e==null){
					
					AVUser user=new AVUser();
					user.setUsername(phone);
					user.setPassword(psw);
					
					user.signUpInBackground(new SignUpCallback() {

						@Override
						public void done(AVException e) {
							// The dialog is dismissed as soon as sign-up returns, before the info
							// row is saved.
							CreateDialog.dismiss(RegistActivity.this, waitDialog);
							
							if(e==null){
								// After a successful sign-up, the current user is the new account,
								// and the info row points to that user.
								AVUser mAVUser =AVUser.getCurrentUser();
								AVObject	userInfomation =new AVObject("userInfomation");
								userInfomation.put("userObject", mAVUser);
								userInfomation.put("mobilePhoneNumber", phone);
								userInfomation.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(AVException e) {
										if(e==null){
											CreateDialog.dismiss(RegistActivity.this, waitDialog);
											new MyToast(RegistActivity.this).showinfo("注册成功");
											// The screen closes only once the row has been saved.
											onBackPressed();
										}else{
											new MyToast(RegistActivity.this).showinfo("注册失败");
											Log.e("saveInBackground", e.getMessage());
										}
									}
								});

							}else{
								CreateDialog.dismiss(RegistActivity.this, waitDialog);
								new MyToast(RegistActivity.this).showinfo("注册失败");
								Log.e("signUpInBackground", e.getMessage());
							}

						}});
				}else{
					CreateDialog.dismiss(RegistActivity.this, waitDialog);
					new MyToast(RegistActivity.this).showinfo("注册失败");
					Log.e("verifyCodeInBackground", e.getMessage());
				}
				
			}});
		
	}
	
	@Override
	public void onBackPressed() {
		CommonUtils.hideInputMethod(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would go on updating this closed screen.
		if(mCountDownTimer!=null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Counts down from 60000 ms in 1000 ms steps. The constructor disables the code button at
	 * once, before start is called.
	 */
	final class countDownTimer extends CountDownTimer {
		
		public countDownTimer() {
			
			super(60000, 1000);
			mGetverify.setEnabled(false);
			mGetverify.setClickable(false);
			mGetverify.setBackgroundResource(R.drawable.bg_getverify);
		}

		@Override
		public final void onFinish() {
			// At the end, the button is enabled again with a resend label and its normal
			// background.
			mGetverify.setText("重新发送");
			mGetverify.setEnabled(true);
			mGetverify.setClickable(true);
			mGetverify.setBackgroundResource(R.drawable.bg_getverify_normal);
		}

		@Override
		public final void onTick(final long millisUntilFinished) {
			// Shows whole seconds left; for example, 42500 ms gives 42 / 1000 rounding down to
			// "42s".
			mGetverify.setText(Html.fromHtml(millisUntilFinished / 1000 + "s"));
		}
	}
	
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
}
