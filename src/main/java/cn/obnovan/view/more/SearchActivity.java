package cn.obnovan.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.utils.PreferenceHelper;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText mSearchEt;
	private TextView mSearchCancel;

	private ListView mSearchList;
	private SearchAdapter mSearchAdapter;
	/**
	 * Static list shared by the item-click and editor listeners. initViews replaces it with the
	 * saved history each time the screen is created.
	 */
	public static List<String> mHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initViews();

	}

	private void initViews() {
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchCancel = (TextView) findViewById(R.id.search_cancel);
		mSearchCancel.setOnClickListener(this);

		mSearchList = (ListView) findViewById(R.id.search_list);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent mIntent = new Intent(SearchActivity.this, SearchDetailActivity.class);
				// The position maps straight to an mHistory index because the adapter is built on
				// this same list.
				mIntent.putExtra("SEARCH_KEY",mHistory.get(position));
				startActivity(mIntent);
				
			}
		});
		
		// Both mHistory and mSearchAdapter are only assigned further down. This works because the
		// listener runs only on a later user action.
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Accepts either the search action or an Enter key. event is null for plain IME
				// actions.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (mSearchEt.getText().length() == 0){
						new MyToast(SearchActivity.this).showinfo("请输入目的地搜索");
					}else{
						// Repeated queries are appended again. The whole list is saved before the
						// adapter is refreshed.
						mHistory.add(mSearchEt.getText().toString());
						PreferenceHelper.setSearchHistory(mHistory);
						mSearchAdapter.notifyDataSetInvalidated();
						Intent mIntent = new Intent(SearchActivity.this, SearchDetailActivity.class);
						mIntent.putExtra("SEARCH_KEY",mSearchEt.getText().toString());
						startActivity(mIntent);
					}
					// The key is consumed even when the input is empty.
					return true;
				}
				return false;

			}
		});
		
		
		mHistory = PreferenceHelper.getSearchHistory();
		if (mHistory == null) {
			mHistory = new ArrayList<String>();
		} 
		
		mSearchAdapter = new SearchAdapter(this, mHistory);
		mSearchList.setAdapter(mSearchAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		default:
			break;
		}
	}

}
