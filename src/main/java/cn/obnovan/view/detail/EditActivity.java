/*
 * Lets the user edit one text field of the shared user-info object: the signature or the nickname,
 * chosen by the EDIT_TYPE extra. Save writes the text into MApplication.mAvObject_userinfo and
 * starts a background save. It then hands the text back to the caller with a result code and
 * closes at once. The save outcome is shown later as a toast posted to the UI thread.
 */
package cn.obnovan.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.CommonUtils;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.MyToast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;

public class EditActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitlel;
    private ImageView mTitleMenuIv;
    private TextView mTitleMenuTv;
    private EditText input;

    /**
     * True edits the signature ("userDesc"); false edits the nickname. False is also the value
     * when the extra is absent.
     */
    private boolean type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        type = getIntent().getBooleanExtra("EDIT_TYPE", false);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // title
        mTitlel = (TextView) findViewById(R.id.title_text_l);
        mTitlel.setText("    编辑");
        mBackIv = (ImageView) findViewById(R.id.title_back_iv);
        mBackIv.setVisibility(View.VISIBLE);
        mBackIv.setOnClickListener(this);
        mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
        mTitleMenuIv.setVisibility(View.INVISIBLE);
        mTitleMenuTv = (TextView) findViewById(R.id.title_menu_tv);
        mTitleMenuTv.setVisibility(View.VISIBLE);
        mTitleMenuTv.setText("保存");
        mTitleMenuTv.setOnClickListener(this);

        input = (EditText) findViewById(R.id.input);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                onBackPressed();
                break;
            case R.id.title_menu_tv:
                // Only a length of zero is rejected; input made only of spaces passes and is saved
                // as it is.
                if (input.getText().length() == 0) {
                    new MyToast(this).showinfo("请输入");
                } else {
                    CommonUtils.hideInputMethod(this);
                    // The result carries the entered text under "txt", so the caller can update
                    // its display without reloading the user object.
                    Intent intent = new Intent();
                    intent.putExtra("txt", input.getText().toString());
                    if (type) {
                        setData("userDesc", input.getText().toString());// 签名
                        // Result code 101 marks a signature edit and 100 a nickname edit, so the
                        // caller can tell which field the returned "txt" belongs to.
                        setResult(101, intent);
                    } else {
                        setData("nickname", input.getText().toString());// 昵称
                        setResult(100, intent);
                    }
                    // Closes without waiting for the save callback, so the caller gets the result
                    // even when the save later fails.
                    finish();
                }
                break;
        }
    }

    private void setData(String name, String data) {
        // The shared object is changed before saving, so it holds the new value in memory even if
        // the background save reports an error.
        MApplication.mAvObject_userinfo.put(name, data);
        MApplication.mAvObject_userinfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // runOnUiThread makes sure the toast is shown on the UI thread, whichever
                    // thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MyToast(EditActivity.this).showinfo("保存成功");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MyToast(EditActivity.this).showinfo("保存失败");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        CommonUtils.hideInputMethod(EditActivity.this);
        this.finish();
    }
}
