package cn.obnovan.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Banner that pages through the given views on its own, one page every scrollTime ms, with one
 * dot per page in the oval layout. The dot of the page shown gets the focused background.
 */
public class MyImgScroll extends ViewPager {

	private List<View> mListViews;
	private LinearLayout mOvalLayout;
	private int mOvalItemId, mFocusedId, mNormalId;
	private int mScrollTime;
	private int curIndex = 0;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((curIndex + 1) % mListViews.size());
			mHandler.postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ovalLayoutId is the layout inflated once per page into ovalLayout, and ovalLayoutItemId the
	 * view in it whose background shows focusedId or normalId.
	 */
	public void start(Activity activity, List<View> imgList, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		mListViews = imgList;
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mOvalItemId = ovalLayoutItemId;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mOvalLayout.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			LayoutInflater.from(activity).inflate(ovalLayoutId, mOvalLayout);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mListViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mListViews.get(position));
				return mListViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
		mHandler.postDelayed(mNextPage, mScrollTime);
	}

	private void showDot(int position) {
		curIndex = position;
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			mOvalLayout.getChildAt(i).findViewById(mOvalItemId)
					.setBackgroundResource(i == position ? mFocusedId : mNormalId);
		}
	}

	public int getCurIndex() {
		return curIndex;
	}

	public boolean isStarted() {
		return mListViews != null;
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mNextPage);
	}
}
