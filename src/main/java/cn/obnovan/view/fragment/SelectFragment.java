/*
 * Shows the curated Collection list and opens a chosen entry in SelectDetailActivity. Data comes
 * from two chained background queries: one for the Collection object that has a pos field, and one
 * for all that lack it. The first result is placed at the head of the list so SelectAdapter draws
 * it as the banner. The loaded list stays in mAVObjects, so a view rebuilt while this fragment
 * instance lives reuses it instead of querying again, and the title menu icon opens
 * SearchActivity.
 */
package cn.obnovan.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.view.detail.SelectDetailActivity;
import cn.obnovan.view.enter.BaseFragment;
import cn.obnovan.view.more.SearchActivity;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class SelectFragment extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	private ListView mSelectDetail;
	private SelectAdapter mSelectAdapter;
	private List<AVObject> mAVObjects;
	private TextView mTitle;
	private ImageView mTitleMenuIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_select, container, false);
		initViews(mRootView);
		return mRootView;
	}
	
	private void initViews(View view){
		mTitle=(TextView) view.findViewById(R.id.title_text_l);
		mTitle.setText(getString(R.string.tab_1));
		mTitleMenuIv = (ImageView) view.findViewById(R.id.title_menu_iv);
		mTitleMenuIv.setOnClickListener(this);
		mSelectDetail=(ListView) view.findViewById(R.id.select_detail);
		mSelectDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen object is handed over through the static
				// MApplication.mAvObject_Select field, and the Intent carries no extras. Positions
				// match mAVObjects because the adapter wraps that same list.
				MApplication.mAvObject_Select=mAVObjects.get(position);
				Intent mIntent=new Intent(getActivity(),SelectDetailActivity.class);
				startActivity(mIntent);
			}
			
		});
		// A null or empty list triggers a fresh load; otherwise the kept list is shown straight
		// away.
		if(mAVObjects==null||mAVObjects.size()==0){
			queryData();
		}else{
			mSelectAdapter=new SelectAdapter(getActivity(), mAVObjects);
			mSelectDetail.setAdapter(mSelectAdapter);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_menu_iv:
			Intent mIntent=new Intent(getActivity(),SearchActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	private void queryData(){
		AVQuery<AVObject> query=new AVQuery<AVObject>("Collection");
		query.whereExists("pos");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(final List<AVObject> posCollections, AVException e) {
				// If this first query fails, the second one is never issued and no list is shown.
				if(e==null){
					// Only the first object that has pos is used, even when the query returns
					// several.
					final AVObject posCollection=posCollections.size()>0?posCollections.get(0):null;
					AVQuery<AVObject> query0=new AVQuery<AVObject>("Collection");
					query0.whereDoesNotExist("pos");
					query0.findInBackground(new FindCallback<AVObject>() {
						
						@Override
						public void done(List<AVObject> others, AVException e) {
							// On failure nothing is shown and mAVObjects keeps its previous value.
							if(e==null){
								mAVObjects=others;
								// Inserting at index 0 makes this object the banner row. Without one,
								// the first of the others is.
								if(posCollection!=null){
									mAVObjects.add(0,posCollection);
								}
								mSelectAdapter=new SelectAdapter(getActivity(), mAVObjects);
								mSelectDetail.setAdapter(mSelectAdapter);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//统计Fragment
		AVAnalytics.onFragmentEnd("jingxuan-fragment");
	}

	
	@Override
	public void onResume() {
		super.onResume();
		//统计Fragment
		AVAnalytics.onFragmentStart("jingxuan-fragment");
	}
}
