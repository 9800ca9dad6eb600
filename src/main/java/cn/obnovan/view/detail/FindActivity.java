/*
 * Shows another user's profile, looked up by the userInfomation objectId passed in the "FIND"
 * extra. initData queries that record and fills the head image, nickname, sex icon, signature and
 * VIP badge. A second query over the record's MyTourArticle relation then fills the article count
 * and the list. Tapping a list item opens WVActivity with that article's details.
 */
package cn.obnovan.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.view.fragment.MeAdapter;
import cn.obnovan.widget.MyListView;
import cn.obnovan.widget.RoundImageView;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FindActivity
 */
public class FindActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * title
     */
    private TextView mTitlel;
    private ImageView mBackIv;
    private ImageView mTitleMenuIv;

    // 需要的控件
    private RoundImageView mHead;
    private TextView mName;
    private ImageView mSexy;
    private TextView mSign;
    private TextView mSaveCount;
    private TextView mWriteCount;
    private LinearLayout mSaveLL;
    private LinearLayout mWriteLL;
    private MyListView mCollection;
    private RelativeLayout mVIPWriteRL;

    /**
     * Stays null until the article query succeeds. Until then the list has no adapter and no
     * items, so the item listener never reads it while it is null.
     */
    private MeAdapter mMeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        Intent mIntent = getIntent();

        initViews();

        initData(mIntent.getStringExtra("FIND"));
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // title
        mTitlel = (TextView) findViewById(R.id.title_text_l);
        mTitlel.setText("    觅客");
        mBackIv = (ImageView) findViewById(R.id.title_back_iv);
        mBackIv.setVisibility(View.VISIBLE);
        mBackIv.setOnClickListener(this);
        mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
        mTitleMenuIv.setVisibility(View.INVISIBLE);

        mHead = (RoundImageView) findViewById(R.id.head);
        mName = (TextView) findViewById(R.id.name);
        mName.setOnClickListener(this);
        mSexy = (ImageView) findViewById(R.id.sexy);
        mSexy.setOnClickListener(this);
        mSign = (TextView) findViewById(R.id.sign);
        mSaveCount = (TextView) findViewById(R.id.save_count);
        mWriteCount = (TextView) findViewById(R.id.write_count);
        mSaveLL = (LinearLayout) findViewById(R.id.save_ll);
        mSaveLL.setOnClickListener(this);
        mWriteLL = (LinearLayout) findViewById(R.id.write_ll);
        mWriteLL.setOnClickListener(this);

        mVIPWriteRL = (RelativeLayout) findViewById(R.id.vip_write_ll);

        mCollection = (MyListView) findViewById(R.id.collect);
        mCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent mIntent = new Intent(FindActivity.this, WVActivity.class);
                // Each extra is read from the same adapter item at the tapped position: the object
                // id, the title and the subtitle.
                mIntent.putExtra("ARTICLE_ID", mMeAdapter.getItem(position).getObjectId());// ObjectId
                mIntent.putExtra("ARTICLE_TITLE", mMeAdapter.getItem(position).getString("title"));// 标题
                mIntent.putExtra("ARTICLE_TITLE_SUB", mMeAdapter.getItem(position).getString("subtitle"));// 副标题
                // 图片
                if (mMeAdapter.getItem(position).getAVFile("squareBackground") != null) {
                    mIntent.putExtra("ARTICLE_IMG", mMeAdapter.getItem(position).getAVFile("squareBackground").getUrl());
                }
                startActivity(mIntent);

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(String userInfoId) {
        // The query runs in the background and its callback fills the views. Errors and empty
        // results are ignored, so the views keep their layout defaults.
        AVQuery<AVObject> query = new AVQuery<>("userInfomation");
        // Matching on objectId finds at most one record, which is why only element 0 of the
        // results is used below.
        query.whereEqualTo("objectId", userInfoId);
        // The include path asks the backend to embed the pointed-to image object, which is then
        // read as an AVFile from the same result.
        query.include("userInfomation.headImage");
        query.findInBackground(new FindCallback<AVObject>() {
                                   @Override
                                   public void done(List<AVObject> avObjects, AVException avException) {
                                       if (avException == null) {
                                           if (avObjects != null && avObjects.size() != 0) {
                                               // With no headImage, the call is skipped and the
                                               // head view keeps its default picture.
                                               if (avObjects.get(0).get("headImage") != null) {
                                                   ImageLoader.getInstance().displayImage(((AVFile) avObjects.get(0).get("headImage")).getUrl(), mHead, MApplication.options);///头像
                                               }
                                               mName.setText(avObjects.get(0).getString("nickname"));///昵称
                                               // Any value other than "male", including a missing
                                               // sex, shows the female icon.
                                               if ("male".equals(avObjects.get(0).getString("sex"))) {///性别
                                                   mSexy.setImageResource(R.drawable.male);
                                               } else {
                                                   mSexy.setImageResource(R.drawable.female);
                                               }
                                               mSign.setText(avObjects.get(0).getString("userDesc"));///签名
                                               // A vip flag that is not true hides the badge with
                                               // GONE, so its row takes no space.
                                               if (avObjects.get(0).getBoolean("vip")) {///VIP写手
                                                   mVIPWriteRL.setVisibility(View.VISIBLE);
                                               } else {
                                                   mVIPWriteRL.setVisibility(View.GONE);
                                               }
                                               // 发表文章数
                                               avObjects.get(0).getRelation("MyTourArticle").getQuery().include("authorinformation.headImage").findInBackground(new FindCallback<AVObject>() {
                                                   // This nested query loads the user's articles
                                                   // through the MyTourArticle relation, with each
                                                   // author's head image included. It only starts after
                                                   // the profile record has arrived.
                                                   @Override
                                                   public void done(List<AVObject> articles, AVException e) {
                                                       // On error, the count and the list stay empty and no
                                                       // adapter is set.
                                                       if (e == null) {
                                                           // The count shown is the size of the list the query
                                                           // returned, not a separate count query, so it always
                                                           // matches the list rows.
                                                           mWriteCount.setText("" + articles.size());
                                                           mMeAdapter = new MeAdapter(FindActivity.this, articles);
                                                           mCollection.setAdapter(mMeAdapter);
                                                       }
                                                   }
                                               });
                                           }
                                       }
                                   }
                               }
        );
    }

    /**
     * 得到用户收藏的文章
     */
    private void getMyFavorArticles(String userInfoId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userInfoId", userInfoId);

        AVCloud.callFunctionInBackground("getMyFavorArticles", parameters, new FunctionCallback<List<HashMap<String, Object>>>() {
            @Override
            public void done(List<HashMap<String, Object>> articles, AVException e) {
            }
        });
    }


    /**
     * 得到用户写的文章
     */
    private void getMyArticles(String userInfoId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userInfoId", userInfoId);

        AVCloud.callFunctionInBackground("getMyArticles", parameters, new FunctionCallback<List<HashMap<String, Object>>>() {
            @Override
            public void done(List<HashMap<String, Object>> articles, AVException e) {
            }
        });
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; clicks on other views that use this listener do
        // nothing.
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
        }
    }
}
