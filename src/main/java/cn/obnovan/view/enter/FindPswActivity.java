/*
 * Resets a user's password by SMS in two steps. The verify button checks that a phone number was
 * typed and asks the backend to send a reset code; on success, a 60-second countdown disables that
 * button. The confirm button checks that the code and new password are filled in and submits them;
 * on success, the screen closes. Each request shows a waiting dialog held in waitDialog and
 * dismisses it in its callback before reporting the result in a toast.
 */
package cn.obnovan.view.enter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;

public class FindPswActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView mBackIv, mTitleMenuIv;
	private TextView mTitlel,mVerify,mConfirmfind;
	private EditText mInputphone, mInputverify,mInputpsw;
	private MDialog waitDialog;
	/**
	 * Set only after a code has been sent; onDestroy cancels it if present.
	 */
	private  countDownTimer mCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpsw);
		initViews();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    找回密码");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		mInputphone=(EditText)findViewById(R.id.inputphone);
		mInputverify=(EditText)findViewById(R.id.inputverify);
		mInputpsw=(EditText)findViewById(R.id.inputpsw);
		mVerify=(TextView)findViewById(R.id.verify);
		mVerify.setOnClickListener(this);
		mConfirmfind=(TextView)findViewById(R.id.confirmfind);
		mConfirmfind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify:
			// Only emptiness is checked; the text goes to the request as typed.
			if(mInputphone.getText().length() == 0){
				new MyToast(FindPswActivity.this).showinfo("请输入手机号");	
				break;
			}
			getVerifyCode(mInputphone.getText().toString());
			break;
		case R.id.confirmfind:
			if(mInputverify.getText().length() == 0){
				new MyToast(FindPswActivity.this).showinfo("请输入验证码");	
				break;
			}
			if(mInputpsw.getText().length() == 0){
				new MyToast(FindPswActivity.this).showinfo("请输入新密码");	
				break;
			}
			submitFind(mInputverify.getText().toString(),mInputpsw.getText().toString());
			break;	
		case R.id.title_back_iv:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	private void getVerifyCode(String phone){
		waitDialog = CreateDialog.waitingDialog(FindPswActivity.this, "");
		AVUser.requestPasswordResetBySmsCodeInBackground(phone, new RequestMobileCodeCallback() {
		  @Override
		  public void done(AVException e) {
			  CreateDialog.dismiss(FindPswActivity.this, waitDialog);
		    if (e == null) {
		      // 请求成功
		    	new MyToast(FindPswActivity.this).showinfo("发送成功");
		    	// A new timer is made for each successful send; its constructor disables the
		    	// verify button before start() begins ticking.
		    	mCountDownTimer = new countDownTimer();
				mCountDownTimer.start();
		    } else {
		      // 请求失败
		    if(e.getCode() == 213){
		    	new MyToast(FindPswActivity.this).showinfo("无此用户");
		    }else{
		    	new MyToast(FindPswActivity.this).showinfo("密码找回失败");
		    }
		   }
		  }
		});
	}
	private void submitFind(String smscode,String newpsw){
		waitDialog = CreateDialog.waitingDialog(FindPswActivity.this, "");
		// Only the SMS code and new password are sent; the phone number typed earlier is not part
		// of this call.
		AVUser.resetPasswordBySmsCodeInBackground(smscode, newpsw, new UpdatePasswordCallback() {
		  @Override
		  public void done(AVException e) {
			  CreateDialog.dismiss(FindPswActivity.this, waitDialog);
		    if (e == null) {
		      // 找回密码成功
		    	new MyToast(FindPswActivity.this).showinfo("密码找回成功");
		    	// Goes through onBackPressed so the keyboard is hidden before finish.
		    	onBackPressed();
		    } else {
		      // 失败
		    	new MyToast(FindPswActivity.this).showinfo("密码找回失败");
		    }
		  }
		});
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
	 * 计算读秒
	 */
	final class countDownTimer extends CountDownTimer {

		public countDownTimer() {
			// Runs 60 000 ms in total, with a tick every 1 000 ms.
			super(60000, 1000);
			mVerify.setEnabled(false);
			mVerify.setClickable(false);
		}

		@Override
		public final void onFinish() {
			// Puts back the retry label and makes the button usable again.
			mVerify.setText("重新发送");
			mVerify.setEnabled(true);
			mVerify.setClickable(true);
		}

		@Override
		public final void onTick(final long millisUntilFinished) {
			// Shows whole seconds left, truncated, so 59 400 ms shows as "59s".
			mVerify.setText(Html.fromHtml(millisUntilFinished / 1000 + "s"));
		}
	}
}
