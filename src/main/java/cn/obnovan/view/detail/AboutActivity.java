/*
 * Shows the about screen, with a title-bar back arrow that closes it and a join button that opens
 * JoinActivity; both views send their clicks to this activity's single onClick.
 */
package cn.obnovan.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.view.enter.BaseFragmentActivity;

/**
 * AboutActivity
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * title
     */
    private TextView mTitlel;
    private ImageView mBackIv;
    private ImageView mTitleMenuIv;
    private ImageView mJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // title
        mTitlel = (TextView) findViewById(R.id.title_text_l);
        mTitlel.setText("    觅游");
        mBackIv = (ImageView) findViewById(R.id.title_back_iv);
        mBackIv.setVisibility(View.VISIBLE);
        mBackIv.setOnClickListener(this);
        mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
        // INVISIBLE hides the menu icon but keeps its space in the title bar, so the title layout
        // does not shift the way it would with GONE.
        mTitleMenuIv.setVisibility(View.INVISIBLE);

        mJoin = (ImageView) findViewById(R.id.btn_join);
        mJoin.setOnClickListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join: {
                Intent mIntent = new Intent(this, JoinActivity.class);
                startActivity(mIntent);
                // The finish is delayed 300 ms so JoinActivity can start first; once it runs,
                // pressing back in JoinActivity skips this screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
                break;
            case R.id.title_back_iv:
                finish();
                break;
        }
    }
}
