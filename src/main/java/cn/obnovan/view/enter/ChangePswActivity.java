/*
 * Sets up a screen with the activity_changepsw layout and its title bar: a fixed title, a visible
 * back icon that closes the screen, and a hidden menu icon. Clicks are routed through one switch
 * on the view id.
 */
package cn.obnovan.view.enter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;

public class ChangePswActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageView mBackIv, mTitleMenuIv;
	private TextView mTitlel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsw);
		initViews();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("    修改密码");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		// INVISIBLE hides the icon but keeps the space it takes in the layout, unlike GONE.
		mTitleMenuIv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		case R.id.title_menu_tv:
			Intent mIntent=new Intent(ChangePswActivity.this, RegistActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}
}
