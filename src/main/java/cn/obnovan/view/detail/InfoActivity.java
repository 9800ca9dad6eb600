/*
 * Shows and edits the signed-in user's profile held in the shared MApplication.mAvObject_userinfo
 * object: avatar, nickname, sex and signature. initViews fills the screen from that object, and
 * onClick routes taps to a bottom sheet for the avatar, a bottom sheet for sex, or EditActivity
 * for nickname and signature. A sex choice goes through setData, which puts one field and saves
 * the object in the background. A new avatar from camera or gallery arrives in onActivityResult
 * and goes through setFileData. setFileData uploads the file first and only then saves the object
 * that refers to it.
 */
package cn.obnovan.view.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.Constant;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.utils.FileUtils;
import cn.obnovan.view.enter.BaseFragmentActivity;
import cn.obnovan.widget.CreateDialog;
import cn.obnovan.widget.MDialog;
import cn.obnovan.widget.MyToast;
import cn.obnovan.widget.RoundImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InfoActivity extends BaseFragmentActivity implements OnClickListener{
	
	/**
	 * Created in setFileData just before the upload. Each outcome of that method dismisses it:
	 * both save results, a failed upload, and either exception.
	 */
	private MDialog waitDialog;
	
	private TextView mTitlel;
	private ImageView mBackIv,mTitleMenuIv;
	private RelativeLayout mInfoHead,mInfoNick,mInfoSexy,mInfoSign;
	private RoundImageView mHeadiv;
	private TextView mSexytv,mNicktv,mSigntv;
	
	private String picturePath ="";
	
	/**
	 * Request codes passed to startActivityForResult and matched by the first switch in
	 * onActivityResult. They must not equal 1, the request code used for both EditActivity
	 * launches.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int PHOTO_PICKED_WITH_PATH = 3022;
    public static final int CAMERA_WITH_DATA = 3023;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		initViews();	
	}
	
	private void initViews(){
		mTitlel =(TextView)findViewById(R.id.title_text_l);
		mTitlel.setText("    个人资料");
		
		mBackIv =(ImageView)findViewById(R.id.title_back_iv);
		mBackIv.setVisibility(View.VISIBLE);
		mBackIv.setOnClickListener(this);
		
		mTitleMenuIv =(ImageView)findViewById(R.id.title_menu_iv);
		// INVISIBLE rather than GONE keeps the menu icon's space in the title bar, so the layout
		// does not shift.
		mTitleMenuIv.setVisibility(View.INVISIBLE);
		
		mInfoHead =(RelativeLayout)findViewById(R.id.info_head);
		mInfoHead.setOnClickListener(this);
		mInfoNick =(RelativeLayout)findViewById(R.id.info_nick);
		mInfoNick.setOnClickListener(this);
		mInfoSexy =(RelativeLayout)findViewById(R.id.info_sexy);
		mInfoSexy.setOnClickListener(this);
		mInfoSign =(RelativeLayout)findViewById(R.id.info_sign);
		mInfoSign.setOnClickListener(this);
		
		mHeadiv =(RoundImageView)findViewById(R.id.headiv);
		mSexytv =(TextView)findViewById(R.id.sexytv);
		mNicktv =(TextView)findViewById(R.id.nicktv);
		mSigntv =(TextView)findViewById(R.id.signtv);
		// Without a loaded user object the labels keep their layout defaults, and onClick also
		// refuses every edit.
		if(MApplication.mAvObject_userinfo!=null){
			// The avatar is requested only when headImage holds a file. ImageLoader fetches its
			// URL asynchronously using the shared display options.
			if(MApplication.mAvObject_userinfo.getAVFile("headImage")!=null){
				ImageLoader.getInstance().displayImage(MApplication.mAvObject_userinfo.getAVFile("headImage").getUrl(), mHeadiv, MApplication.options);
			}
			mNicktv.setText(MApplication.mAvObject_userinfo.getString("nickname"));
			// "male" shows 男 and "unknown" (saved by 保密) shows 保密. Every other value, including
			// null, shows 女.
			if("male".equals(MApplication.mAvObject_userinfo.getString("sex"))){
				mSexytv.setText("男");
			}else if("unknown".equals(MApplication.mAvObject_userinfo.getString("sex"))){
				mSexytv.setText("保密");
			}else{
				mSexytv.setText("女");
			}
			mSigntv.setText(MApplication.mAvObject_userinfo.getString("userDesc"));
		}
	}

	@Override
	public void onClick(View v) {
		// Every edit is saved into the loaded user object, so without one only back works.
		if(MApplication.mAvObject_userinfo==null&&v.getId()!=R.id.title_back_iv){
			return;
		}
		switch (v.getId()) {
		case R.id.info_head:
			showPicDialog();
			break;
		case R.id.info_nick:
			// Nickname and signature share EditActivity and request code 1: info_nick sends
			// EDIT_TYPE false and info_sign sends true. onActivityResult tells their results apart
			// by result code 100 or 101.
			Intent mIntent =new Intent(InfoActivity.this,EditActivity.class);
			mIntent.putExtra("EDIT_TYPE", false);
			startActivityForResult(mIntent, 1);
			break;
		case R.id.info_sexy:
			showSexDialog();
			break;
		case R.id.info_sign:
			Intent nIntent =new Intent(InfoActivity.this,EditActivity.class);
			nIntent.putExtra("EDIT_TYPE", true);
			startActivityForResult(nIntent, 1);
			break;
		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a bottom-anchored sheet in code with three 40dp rows: cancel, take photo, and choose
	 * from album. Each action row launches its intent and then dismisses the sheet. The chosen
	 * image comes back through onActivityResult.
	 */
	private void showPicDialog() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout mLL = new LinearLayout(InfoActivity.this);
		mLL.setLayoutParams(lp);
		mLL.setBackgroundColor(getResources().getColor(R.color.white));
		mLL.setOrientation(LinearLayout.VERTICAL);
		// The dialog is created here but shown only at the end, after every row has been added to
		// mLL.
		final AlertDialog dialog = new AlertDialog.Builder(InfoActivity.this).setView(mLL).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		// One LayoutParams instance is shared by all rows, since none of them changes it. dip2px
		// turns 40dp into the pixel row height.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(InfoActivity.this, 40));
		
		TextView mCancelTv =new TextView(InfoActivity.this);
		mCancelTv.setText("取消");
		mCancelTv.setGravity(Gravity.CENTER);
		mCancelTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mCancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCancelTv.setLayoutParams(itemLp);
		mLL.addView(mCancelTv);
		mCancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView mPhotoTv =new TextView(InfoActivity.this);
		mPhotoTv.setText("拍照");
		mPhotoTv.setGravity(Gravity.CENTER);
		mPhotoTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mPhotoTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mPhotoTv.setLayoutParams(itemLp);
		mLL.addView(mPhotoTv);
		mPhotoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The capture target is a fixed head.jpg, so each new photo overwrites the
				// previous one. mkdirs runs first so the folder exists when the camera app writes
				// there.
				File temp =new File(Constant.SDCARD_ROOT_BASE+Constant.PHOTOPATH,"head.jpg");
				File dir = new File(Constant.SDCARD_ROOT_BASE+Constant.PHOTOPATH);
				if(!dir.exists()){
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the image to the given file. For that reason
				// onActivityResult rebuilds the path instead of reading the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
				startActivityForResult(intent, CAMERA_WITH_DATA);
				dialog.dismiss();
			}
		});
		
		TextView mAlbumTv =new TextView(InfoActivity.this);
		mAlbumTv.setText("从相册选择");
		mAlbumTv.setGravity(Gravity.CENTER);
		mAlbumTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mAlbumTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mAlbumTv.setLayoutParams(itemLp);
		mLL.addView(mAlbumTv);
		mAlbumTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on the external images URI. The chosen item's URI comes back in
				// data.getData() under PHOTO_PICKED_WITH_PATH.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_PICKED_WITH_PATH);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds the same bottom sheet as showPicDialog, with four rows. Each choice sets the label at
	 * once and then saves through setData, so the label changes even if the save later fails. The
	 * stored values male, female and unknown are the ones initViews maps back to labels.
	 */
	private void showSexDialog() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout mLL = new LinearLayout(InfoActivity.this);
		mLL.setLayoutParams(lp);
		mLL.setBackgroundColor(getResources().getColor(R.color.white));
		mLL.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog dialog = new AlertDialog.Builder(InfoActivity.this).setView(mLL).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(InfoActivity.this, 40));
		
		TextView mCancelTv =new TextView(InfoActivity.this);
		mCancelTv.setText("取消");
		mCancelTv.setGravity(Gravity.CENTER);
		mCancelTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mCancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCancelTv.setLayoutParams(itemLp);
		mLL.addView(mCancelTv);
		mCancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView mSecretTv =new TextView(InfoActivity.this);
		mSecretTv.setText("保密");
		mSecretTv.setGravity(Gravity.CENTER);
		mSecretTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mSecretTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mSecretTv.setLayoutParams(itemLp);
		mLL.addView(mSecretTv);
		mSecretTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexytv.setText("保密");
				setData("sex", "unknown");
				dialog.dismiss();
			}
		});
		
		TextView mMaleTv =new TextView(InfoActivity.this);
		mMaleTv.setText("男");
		mMaleTv.setGravity(Gravity.CENTER);
		mMaleTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mMaleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mMaleTv.setLayoutParams(itemLp);
		mLL.addView(mMaleTv);
		mMaleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexytv.setText("男");
				setData("sex", "male");
				dialog.dismiss();
			}
		});
		
		TextView mFemaleTv =new TextView(InfoActivity.this);
		mFemaleTv.setText("女");
		mFemaleTv.setGravity(Gravity.CENTER);
		mFemaleTv.setTextColor(getResources().getColor(R.color.tab_bg));
		mFemaleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mFemaleTv.setLayoutParams(itemLp);
		mLL.addView(mFemaleTv);
		mFemaleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexytv.setText("女");
				setData("sex", "female");
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Two independent switches run one after the other: the first on requestCode handles images,
	 * the second on resultCode handles EditActivity text. For example, a nickname edit returns
	 * request 1 and result 100. That matches nothing in the first switch and sets mNicktv in the
	 * second.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CAMERA_WITH_DATA:
        	// This must name the same file as the capture target. That only holds when PHOTOPATH
        	// ends with a path separator, because here the parts are concatenated rather than
        	// joined by File. A cancelled capture leaves an earlier head.jpg, so only RESULT_OK uploads.
        	if(resultCode==RESULT_OK){
        		setFileData(Constant.SDCARD_ROOT_BASE+Constant.PHOTOPATH+"head.jpg");
        	}
            break;
        // 从相册选择头像以后在这儿进行设置
        case PHOTO_PICKED_WITH_PATH:
        	// A cancelled pick can bring null data or a null URI, and both skip the upload.
        	// Otherwise the URI is converted by uri2path and the resulting path goes to
        	// setFileData.
        	if(data!=null){
        		Uri uri =data.getData();
        		if(uri!=null){
	        		String filePath=FileUtils.uri2path(InfoActivity.this, uri);
	        		setFileData(filePath);
        		}
        	}
            break;
        }
        
        // Only the labels change here, using the extra txt. No save happens in this method for
        // nickname or signature.
        switch (resultCode) {
        case 100:
            if (data != null) {
            	String nickName =data.getStringExtra("txt");
                mNicktv.setText(nickName);
            }
            break;
        case 101:
        	if (data != null) {
        		String signInfo =data.getStringExtra("txt");
        		mSigntv.setText(signInfo);
        	}
        	break;
        }
    }
	
	/**
	 * Puts one field on the shared user object and saves the whole object in the background. It
	 * needs mAvObject_userinfo to be non-null, which onClick checks before any dialog opens. The
	 * result toasts go through runOnUiThread, which runs them at once when the call is already on
	 * the UI thread.
	 */
	private void setData(String name,String data){
		MApplication.mAvObject_userinfo.put(name, data);
		MApplication.mAvObject_userinfo.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if(e==null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							new MyToast(InfoActivity.this).showinfo("保存成功");
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							new MyToast(InfoActivity.this).showinfo("保存失败");
						}
					});
				}
			}
		});
	}
	
	/**
	 * Saves in two steps: upload the image as an AVFile, and only if that succeeds, put it into
	 * headImage and save the user object. The avatar view changes only after both succeed. The
	 * upload is always named test.png whatever the source path, and a file that cannot be read
	 * ends in the catch blocks.
	 */
	private void setFileData(final String data){
		try {
			// Shown before the upload starts, so every callback branch and both catch blocks have
			// a dialog to dismiss.
			waitDialog = CreateDialog.waitingDialog(InfoActivity.this, "");
			final AVFile mAVFile = AVFile.withAbsoluteLocalPath("test.png", data);
			mAVFile.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if(e==null){
						MApplication.mAvObject_userinfo.put("headImage", mAVFile);
						MApplication.mAvObject_userinfo.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if(e==null){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new MyToast(InfoActivity.this).showinfo("保存成功");
											// Sets the avatar from the local file instead of
											// reloading it from the uploaded URL.
											mHeadiv.setImageURI(Uri.fromFile(new File(data)));
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new MyToast(InfoActivity.this).showinfo("保存失败");
										}
									});
								}
								CreateDialog.dismiss(InfoActivity.this, waitDialog);
							}
						});
					}else{
						// 图片上传失败时也要关闭等待框
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new MyToast(InfoActivity.this).showinfo("保存失败");
							}
						});
						CreateDialog.dismiss(InfoActivity.this, waitDialog);
					}
				}
			});
		} catch (FileNotFoundException e) {
			CreateDialog.dismiss(InfoActivity.this, waitDialog);
			new MyToast(InfoActivity.this).showinfo("保存失败");
		} catch (IOException e) {
			CreateDialog.dismiss(InfoActivity.this, waitDialog);
			new MyToast(InfoActivity.this).showinfo("保存失败");
		}
	}
	
}
