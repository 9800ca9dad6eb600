package cn.obnovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.AbsListView;

import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.LoginActivity;
import cn.obnovan.view.more.SearchActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user does: open, type, tap, then run the main looper, where the
 * backend's callbacks arrive. Each test starts from a new app and the backend's seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

	/** Seed accounts (password 123456) and rows. */
	protected static final String PLAIN_PHONE = "13800000001";
	protected static final String VIP_PHONE = "13800000002";

	@Before
	public void clearAppState() {
		MApplication.mAvObject_Select = null;
		MApplication.mAvObject_userinfo = null;
		MApplication.mFavorate = null;
		MApplication.mWrite = null;
		MApplication.recommendArticle = null;
		MApplication.recommendColletion = null;
		SearchActivity.mHistory = null;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The intent of the screen the activity opened last, or null. */
	protected static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen the activity opened last, with its intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent next = started(from);
		return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** The view of the tab MainActivity showed last. */
	protected static android.view.View shownTab(cn.obnovan.view.enter.MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.id_content).getView();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void tapRow(AbsListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** A view of the popup window shown last. */
	@SuppressWarnings("unchecked")
	protected static <V extends android.view.View> V inPopup(int id) {
		return (V) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs in through the login screen with the seed password. */
	protected static LoginActivity signIn(String phone) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phonenum, phone);
		type(login, R.id.password, "123456");
		tap(login, R.id.login);
		return login;
	}

	/** The backend's rows of a class, all of them or those whose key equals value. */
	protected static List<AVObject> rows(String className, String key, Object value) {
		AVQuery<AVObject> query = new AVQuery<AVObject>(className);
		if (key != null) {
			query.whereEqualTo(key, value);
		}
		final List<AVObject> found = new ArrayList<AVObject>();
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				found.addAll(list);
			}
		});
		idle();
		return found;
	}

	/** Saves the row in the backend and returns it. */
	protected static <T extends AVObject> T saved(T row) {
		row.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		idle();
		return row;
	}

	/** The last code the backend logged in place of a text message, e.g. "SMS code for 1380...". */
	protected static String loggedCode(String prefix) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVOSCloud")) {
			if (item.msg.startsWith(prefix)) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}
}
