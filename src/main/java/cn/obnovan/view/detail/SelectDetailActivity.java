/*
 * Shows a chosen set of articles. On creation it fetches, in the background, the Article objects
 * whose ids are listed under "items" of MApplication.mAvObject_Select, and hands them to
 * SelectDetailAdapter. Tapping a row opens WVActivity with that article's id, title and subtitle,
 * plus its square background URL when there is one. The adapter and the click handler share
 * mAVObjects, so a row's position indexes the same object in both. The back icon finishes the
 * screen.
 */
package cn.obnovan.view.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class SelectDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView mBackIv, mTitleMenuIv;
	private TextView mTitlel;
	private ListView mSelectDetail;
	private List<AVObject> mAVObjects;
	private SelectDetailAdapter mSelectDetailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectdetail);
		initViews();
		queryData();
	}

	private void initViews() {
		mTitlel = (TextView) findViewById(R.id.title_text_l);
		mTitlel.setText("精选");
		mBackIv = (ImageView) findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		mTitleMenuIv = (ImageView) findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		mSelectDetail = (ListView) findViewById(R.id.selectlist);
		mSelectDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent mIntent = new Intent(SelectDetailActivity.this, WVActivity.class);
				// Rows exist only after the adapter was built from a non-empty mAVObjects, so
				// position indexes that list.
				mIntent.putExtra("ARTICLE_ID", mAVObjects.get(position).getObjectId());
				mIntent.putExtra("ARTICLE_TITLE", mAVObjects.get(position).getString("title"));
				mIntent.putExtra("ARTICLE_TITLE_SUB", mAVObjects.get(position).getString("subtitle"));
				// The image extra is added only when the file exists, so WVActivity may receive no
				// ARTICLE_IMG.
				if (mAVObjects.get(position).getAVFile("squareBackground") != null)
					mIntent.putExtra("ARTICLE_IMG", mAVObjects.get(position).getAVFile("squareBackground").getUrl());
				startActivity(mIntent);

			}
		});
	}

	private void queryData() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		// Fetches each article's author pointer together with its headImage file, so the adapter
		// can read the author's head image without another request.
		query.include("authorinformation.headImage");
		query.whereContainedIn("objectId", MApplication.mAvObject_Select.getList("items"));
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// On an error nothing is shown or retried and the list gets no adapter. An empty
				// result leaves the list the same way.
				if (e == null) {
					mAVObjects = avObjects;// 数据

					if (mAVObjects != null && mAVObjects.size() != 0) {
						mSelectDetailAdapter = new SelectDetailAdapter(SelectDetailActivity.this, mAVObjects);
						mSelectDetail.setAdapter(mSelectDetailAdapter);
					}

				}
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
