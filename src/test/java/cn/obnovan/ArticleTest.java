/*
 * Robolectric tests of WVActivity, the article page. openArticle passes an article's id and title
 * as extras, and the tests check the loaded url, the favourite star's drawable, the login redirect
 * for signed-out users and each share button. favourites reads the signed-in user's MyFavorArticle
 * relation from the backend, so a star tap is checked against stored data and not only the icon.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.enter.MainActivity;
import cn.obnovan.widget.WVActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 article page and its favourite star, J11 share. */
public class ArticleTest extends AppTestBase {

	private static WVActivity openArticle(AVObject article) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WVActivity.class);
		intent.putExtra("ARTICLE_ID", article.getObjectId());
		intent.putExtra("ARTICLE_TITLE", article.getString("title"));
		return open(WVActivity.class, intent);
	}

	private static List<String> favourites() {
		final List<String> ids = new ArrayList<String>();
		MApplication.mAvObject_userinfo.getRelation("MyFavorArticle").getQuery().findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				for (AVObject article : list) {
					ids.add(article.getObjectId());
				}
			}
		});
		// The query's callback runs on the main looper, so idle must run before the list is
		// returned or it would still be empty.
		idle();
		return ids;
	}

	@Test
	public void pageLoadsAndTheStarTogglesTheSignedInUsersFavourite() {
		signIn(PLAIN_PHONE);
		// A loaded favourite starts with the filled star, so the first tap removes it and the
		// second adds it back.
		AVObject favourite = MApplication.mFavorate.get(0);
		WVActivity page = openArticle(favourite);
		WebView web = (WebView) page.findViewById(R.id.raw_wv);
		assertEquals("http://localhost:8080/article/" + favourite.getObjectId(), shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.articlefavedwithshadow, StartTest.drawableOf(page, R.id.title_favor_iv));

		tap(page, R.id.title_favor_iv);
		assertEquals(R.drawable.articlefavwithshadow, StartTest.drawableOf(page, R.id.title_favor_iv));
		assertFalse(favourites().contains(favourite.getObjectId()));

		tap(page, R.id.title_favor_iv);
		assertEquals(R.drawable.articlefavedwithshadow, StartTest.drawableOf(page, R.id.title_favor_iv));
		assertTrue(favourites().contains(favourite.getObjectId()));
	}

	@Test
	public void signedOutStarOpensLogin() {
		// Signed out, any article will do, so the first seed row is used.
		WVActivity page = openArticle(rows("Article", null, null).get(0));
		tap(page, R.id.title_favor_iv);
		assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
	}

	@Test
	public void eachShareButtonSharesThroughItsPlatform() {
		open(MainActivity.class);
		WVActivity page = openArticle(rows("Article", null, null).get(0));
		for (int button : new int[] { R.id.weibo, R.id.qq, R.id.weixin, R.id.mm }) {
			// Toasts are reset each round so the check reads this button's toast and not the one
			// left by the previous share.
			ShadowToast.reset();
			tap(page, R.id.title_share_iv);
			// The share icon opens a new dialog each round; its platform button must toast success
			// and close it.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(button).performClick();
			idle();
			assertEquals("分享成功", toast());
			assertFalse(dialog.isShowing());
		}
	}
}
