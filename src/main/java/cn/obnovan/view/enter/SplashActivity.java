package cn.obnovan.view.enter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

/**
 * Launcher. Shows the splash image while the home page's two recommendation lists load into
 * MApplication, then opens MainActivity. A failed query leaves its list null, and MainActivity
 * still opens.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(R.drawable.splash);
		setContentView(splash);

		new AVQuery<AVObject>("recommendColletion").findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> collections, AVException e) {
				if (e == null) {
					MApplication.recommendColletion = collections;
				}
				new AVQuery<AVObject>("recommendArticle").findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> articles, AVException e) {
						if (e == null) {
							MApplication.recommendArticle = articles;
						}
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				});
			}
		});
	}
}
