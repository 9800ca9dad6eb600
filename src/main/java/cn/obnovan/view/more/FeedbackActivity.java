package cn.obnovan.view.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.MyToast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;

import java.util.List;

/**
 * Feedback form. Content, phone and email are all required before anything is sent.
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitlel;
	private ImageView mBackIv;
	private ImageView mTitleMenuIv;

	private EditText mInputET;
	private TextView mSubmit;
	private EditText mPhoneET;
	private EditText mEmailET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);// 注册内容布局
		initViews();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    意见反馈");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);

		mInputET = (EditText) findViewById(R.id.fb_input);
		mPhoneET = (EditText) findViewById(R.id.fb_phone);
		mEmailET = (EditText) findViewById(R.id.fb_email);
		mSubmit = (TextView) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Checks run in order, and only the first empty field gets a toast. Only a length of
			// zero is rejected, so text of just spaces passes.
			if (mInputET.getText().length() == 0) {
				new MyToast(this).showinfo("请填写反馈内容");
				break;
			} else if (mPhoneET.getText().length() == 0 ) {
				new MyToast(this).showinfo("请填写反馈电话");
				break;
			} else if (mEmailET.getText().length() == 0) {
				new MyToast(this).showinfo("请填写反馈邮箱");
				break;
			}
			Comment userComment = new Comment(mInputET.getText().toString());
			
			FeedbackAgent agent = new FeedbackAgent(this);
			FeedbackThread thread= agent.getDefaultThread();
			thread.setContact(mPhoneET.getText().toString() +"|" +mEmailET.getText().toString());
			thread.add(userComment);
			// A sent comment is confirmed and closes the screen. A failed send keeps the screen
			// and its text, so the user can send again.
			thread.sync(new FeedbackThread.SyncCallback() {
			  @Override
			  public void onCommentsSend(List<Comment> data, AVException e) {
				if (e != null) {
					new MyToast(FeedbackActivity.this).showinfo("反馈提交失败");
					return;
				}
				new MyToast(FeedbackActivity.this).showinfo("反馈已经提交");
				FeedbackActivity.this.finish();
			  }
			  
			  @Override
			  public void onCommentsFetch(List<Comment> data, AVException e) { 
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
