/*
 * Collects a membership application (real name, nickname, phone, email and introduction) and saves
 * it as a new Application object linked to the current AVUser. On submit, each field is checked in
 * order, and the first empty one stops the submit with its own toast. When all are filled, a wait
 * dialog appears, the object saves in the background, the outcome is toasted, and the screen
 * closes.
 */
package cn.obnovan.view.detail;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyToast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

public class JoinActivity extends BaseFragmentActivity implements OnClickListener{
	
	private MDialog waitDialog;
	
	private TextView mTitlel;
	private ImageView mBackIv,mTitleMenuIv;
	private EditText mName,mNick,mPhone,mEmail,mIntro;
	private TextView mSubmit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		initViews();
	}
	
	private void initViews(){
		mTitlel =(TextView)findViewById(R.id.title_text_l);
		mTitlel.setText("    加入觅客");
		
		mBackIv =(ImageView)findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		
		mTitleMenuIv =(ImageView)findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		
		mName =(EditText)findViewById(R.id.edit_name);
		mNick =(EditText)findViewById(R.id.edit_nick);
		mPhone =(EditText)findViewById(R.id.edit_phone);
		mEmail =(EditText)findViewById(R.id.edit_email);
		mIntro =(EditText)findViewById(R.id.edit_intro);
		
		mSubmit =(TextView)findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Only emptiness is checked, so text made only of spaces or a malformed phone number
			// or email still passes. The order of the checks decides which prompt the user sees
			// first.
			if(mName.getText().length()==0){
				new MyToast(JoinActivity.this).showinfo("请输入真实姓名");
				return;
			}
			if(mNick.getText().length()==0){
				new MyToast(JoinActivity.this).showinfo("请输入昵称");
				return;
			}
			if(mPhone.getText().length()==0){
				new MyToast(JoinActivity.this).showinfo("请输入手机号");
				return;
			}
			if(mEmail.getText().length()==0){
				new MyToast(JoinActivity.this).showinfo("请输入邮箱");
				return;
			}
			if(mIntro.getText().length()==0){
				new MyToast(JoinActivity.this).showinfo("请输入个人简介");
				return;
			}
			waitDialog = CreateDialog.waitingDialog(JoinActivity.this, "");
			AVObject mAVObject =new AVObject("Application");
			mAVObject.put("name", mName.getText().toString());
			mAVObject.put("nickName", mNick.getText().toString());
			mAVObject.put("phoneNo", mPhone.getText().toString());
			mAVObject.put("email", mEmail.getText().toString());
			mAVObject.put("introduction", mIntro.getText().toString());
			// Links the application to whatever getCurrentUser returns. No login check happens in
			// this class.
			mAVObject.put("userObject", AVUser.getCurrentUser());
			
			mAVObject.saveInBackground(new SaveCallback() {
			    @Override
			    public void done(AVException e) {
			        if (e == null) {
			            // 保存成功
			        	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new MyToast(JoinActivity.this).showinfo("提交申请成功，请等待审核");
							}
						});
			        } else {
			            // 保存失败
			        	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new MyToast(JoinActivity.this).showinfo("提交申请失败");
							}
						});
			        }
			        // Runs for both outcomes, so the activity finishes even after a failed save
			        // and the typed form is lost.
			        CreateDialog.dismiss(JoinActivity.this, waitDialog);
			        JoinActivity.this.finish();
			    }
			});
			break;
		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
}
