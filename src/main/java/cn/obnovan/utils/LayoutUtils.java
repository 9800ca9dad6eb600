/*
 * Builds two card-style views in code for a cover image with text overlays, each as a
 * RelativeLayout that fills its parent. Children are drawn in the order they are added: the
 * caller's image first, then a cover drawable stretched over it, then the text and icons. Each
 * piece is placed by RelativeLayout rules that refer to sibling ids set just before, so the ids
 * and the BELOW or LEFT_OF rules must change together. The caller's ImageView, and in
 * mkSelectedLayout the head image, are added directly, so they must not already have a parent or
 * addView throws IllegalStateException.
 */
package cn.obnovan.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.widget.RoundImageView;

public class LayoutUtils {

 // 专辑的Layout
	public static View selectedLayout(Context context,final ImageView mImageView,String title,String title_sub,String kind){
		
		// FILL_PARENT makes the card take the full size of whatever container the caller puts it
		// in.
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		// RelativeLayout
		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		mRelativeLayout.setLayoutParams(layout);
		
		// 背景图  
		mRelativeLayout.addView(mImageView);
		
		// 背景遮盖层
		ImageView mBGCover = new ImageView(context);
		// Added after the background image, so it is drawn on top of it; FIT_XY stretches it to
		// cover the whole card.
		mBGCover.setImageResource(R.drawable.bg_cover);
		mBGCover.setScaleType(ImageView.ScaleType.FIT_XY);
		mRelativeLayout.addView(mBGCover);
		
		// 主标题
		RelativeLayout.LayoutParams mTitleRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleRL.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		mTitleRL.setMargins(0, DensityUtil.dip2px(context, 20), 0, 0);
		
		TextView mTitle = new TextView(context);
		// Id 100 is the anchor for the subtitle's BELOW rule. Ids only need to be unique within
		// this RelativeLayout.
		mTitle.setId(100);
		mTitle.setText(title);
		// A 1px shadow offset 2px right and down keeps the white text readable on light parts of
		// the image.
		mTitle.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
		mTitle.setTextColor(context.getResources().getColor(R.color.white));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		mTitle.setLayoutParams(mTitleRL);
		mRelativeLayout.addView(mTitle);
		
		// 副标题 
		RelativeLayout.LayoutParams mTitleRL0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleRL0.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		// Places the subtitle 5dp under the title, centred on the same axis.
		mTitleRL0.addRule(RelativeLayout.BELOW, 100);
		mTitleRL0.setMargins(0, DensityUtil.dip2px(context, 5), 0, 0);
		
		TextView mTitle0 = new TextView(context);
		mTitle0.setId(101);
		mTitle0.setText(title_sub);
		mTitle0.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
		mTitle0.setTextColor(context.getResources().getColor(R.color.white));
		mTitle0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTitle0.setLayoutParams(mTitleRL0);
		mRelativeLayout.addView(mTitle0);
		
		return mRelativeLayout;
	}
	
	// 专辑的Layout
		public static View mkSelectedLayout(Context context,final ImageView mImageView,String title,String stitle,final RoundImageView mHeadImageView,String time,String day,String kind){
			
			// Builds the detailed card. The top-left column stacks title (id 10), subtitle (11)
			// and time (12) using BELOW rules, with an optional head image under them. The
			// bottom-right row is placed right to left from the day count.
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			// RelativeLayout
			RelativeLayout mRelativeLayout = new RelativeLayout(context);
			mRelativeLayout.setLayoutParams(layout);
			
			//  背景图  
			mRelativeLayout.addView(mImageView);
			
			// 背景遮盖层
			ImageView mBGCover = new ImageView(context);
			mBGCover.setImageResource(R.drawable.bg_cover);
			mBGCover.setScaleType(ImageView.ScaleType.FIT_XY);
			mRelativeLayout.addView(mBGCover);
			
			// 主标题
			RelativeLayout.LayoutParams mTitleRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTitleRL.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), 0, 0);
			
			TextView mTitle = new TextView(context);
			// Ids 10, 11 and 12 form the BELOW chain of the left column. Changing one means
			// updating the rule that points to it.
			mTitle.setId(10);
			mTitle.setText(title);
			mTitle.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
			mTitle.setTextColor(context.getResources().getColor(R.color.white));
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mTitle.setLayoutParams(mTitleRL);
			mRelativeLayout.addView(mTitle);
			
			// 副标题 
			RelativeLayout.LayoutParams mSTitleRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mSTitleRL.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
			mSTitleRL.addRule(RelativeLayout.BELOW, 10);
			
			TextView mSTitle = new TextView(context);
			mSTitle.setId(11);
			mSTitle.setText(stitle);
			mSTitle.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
			mSTitle.setTextColor(context.getResources().getColor(R.color.white));
			mSTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mSTitle.setLayoutParams(mSTitleRL);
			mRelativeLayout.addView(mSTitle);
			
			// 时间
			RelativeLayout.LayoutParams mTimeRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTimeRL.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
			mTimeRL.addRule(RelativeLayout.BELOW, 11);
			
			TextView mTime = new TextView(context);
			mTime.setId(12);
			mTime.setText(time);
			mTime.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
			mTime.setTextColor(context.getResources().getColor(R.color.white));
			mTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mTime.setLayoutParams(mTimeRL);
			mRelativeLayout.addView(mTime);
			
            // The head block is built only when a head view is passed. Otherwise the left column
            // ends at the time text.
            if (mHeadImageView != null) {

            	// A 44dp frame placed at 8dp/3dp with the 40dp head at 10dp/5dp leaves a 2dp ring
            	// on every side: 8+44 = 52 and 10+40 = 50 on the right, 3+44 = 47 and 5+40 = 45 at
            	// the bottom.
            	RoundImageView simageView = new RoundImageView(context);
            	simageView.setImageResource(R.drawable.ic_head_mini);
        		
        		RelativeLayout.LayoutParams mHeadRL0 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 44), DensityUtil.dip2px(context, 44));
        		mHeadRL0.setMargins(DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 3), 0, 0);
        		mHeadRL0.addRule(RelativeLayout.BELOW, 12);
        		simageView.setLayoutParams(mHeadRL0);
        		// Added before the head view, so the frame is drawn underneath it.
        		mRelativeLayout.addView(simageView);
            	
            	RelativeLayout.LayoutParams mHeadRL = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40));
            	mHeadRL.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5), 0, 0);
            	mHeadRL.addRule(RelativeLayout.BELOW, 12);
            	mHeadImageView.setLayoutParams(mHeadRL);
            	mRelativeLayout.addView(mHeadImageView);
			}
            
			
			// 底部文字
			// 天数
			RelativeLayout.LayoutParams mDayRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The day text anchors the bottom-right row, 15dp from the right edge and 10dp from
			// the bottom; every other bottom item chains LEFT_OF from it.
			mDayRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mDayRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mDayRL.setMargins(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10));
			
			TextView mDay = new TextView(context);
			// Ids 100 and 101 are reused here for different roles than in selectedLayout, which is
			// allowed because the two methods build separate layouts.
			mDay.setId(100);
			// The label is appended with no space, so a day of "3" shows as "3Days".
			mDay.setText(day+"Days");
			mDay.setTextColor(context.getResources().getColor(R.color.white));
			mDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mDay.setLayoutParams(mDayRL);
			mRelativeLayout.addView(mDay);
			
			// 天数图标
			RelativeLayout.LayoutParams mDayICRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mDayICRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mDayICRL.setMargins(0, 0, DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 10));
			// The clock icon sits just left of the day text with a 5dp gap.
			mDayICRL.addRule(RelativeLayout.LEFT_OF,100);
			
			ImageView mDayIC = new ImageView(context);
			mDayIC.setId(101);
			mDayIC.setImageResource(R.drawable.ic_time);
			mDayIC.setLayoutParams(mDayICRL);
			mRelativeLayout.addView(mDayIC);
			
			// 种类
			RelativeLayout.LayoutParams mKindRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mKindRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
			mKindRL.setMargins(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10));
			// The kind text sits left of the clock icon with a 15dp gap, which separates the two
			// label-and-icon pairs.
			mKindRL.addRule(RelativeLayout.LEFT_OF,101);
			
			TextView mKind = new TextView(context);
			mKind.setId(102);
			mKind.setText(kind);
			mKind.setShadowLayer(1, 2, 2, context.getResources().getColor(R.color.black));
			mKind.setTextColor(context.getResources().getColor(R.color.white));
			mKind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mKind.setLayoutParams(mKindRL);
			mRelativeLayout.addView(mKind);
			
			// 种类图标
			RelativeLayout.LayoutParams mKindICRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mKindICRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mKindICRL.setMargins(0, 0, DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 10));
			// The last item in the right-to-left chain. It needs no id because nothing is placed
			// relative to it.
			mKindICRL.addRule(RelativeLayout.LEFT_OF,102);
			
			ImageView mKindIC = new ImageView(context);
			mKindIC.setImageResource(R.drawable.ic_kind);
			mKindIC.setLayoutParams(mKindICRL);
			mRelativeLayout.addView(mKindIC);
			
			return mRelativeLayout;
		}
    
}
