package cn.obnovan.view.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitlel;
	private ImageView mBackIv;
	private ImageView mTitleMenuIv;
	private ListView mMsgList;
	private MsgAdapter mMsgAdapter;
	private MDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);// 注册内容布局
		initViews();

	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    我的消息");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);

		mMsgList = (ListView) findViewById(R.id.msglist);

		queryMsg();

	}

	private void queryMsg() {
		
		// Kept in a field so the query callback can dismiss it.
		waitDialog = CreateDialog.waitingDialog(this, "");
		
		
		AVQuery<AVObject> query = new AVQuery<AVObject>("Message");
		// Matches against the objectId string, so MApplication.mAvObject_userinfo must be non-null
		// when this screen opens.
		query.whereEqualTo("userinformation", MApplication.mAvObject_userinfo.getObjectId());
		// Only messages whose flag is false are fetched.
		query.whereEqualTo("flag", false);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				
				// Dismissed before the error check, so the dialog closes on failure too.
				CreateDialog.dismiss(MsgActivity.this, waitDialog);
				
				if (e == null) {
				
					// An empty result sets no adapter, and the list stays blank.
					if (list.size() > 0) {
						mMsgAdapter = new MsgAdapter(MsgActivity.this, list);
						mMsgList.setAdapter(mMsgAdapter);
					}

					// Called only after a successful query, even an empty one. The setRead cloud
					// function's result and errors are ignored.
					setRead();
				}

			}
		});
	}

	private void setRead() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("userInfoId", MApplication.mAvObject_userinfo.getObjectId());

		AVCloud.callFunctionInBackground("setRead", item,
				new FunctionCallback<List<HashMap<String, Object>>>() {

					@Override
					public void done(List<HashMap<String, Object>> result,
							AVException e) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
