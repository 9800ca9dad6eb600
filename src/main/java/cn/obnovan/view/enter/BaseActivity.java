package cn.obnovan.view.enter;

import android.app.Activity;

/**
 * Common parent of the plain (non-fragment) screens.
 */
public class BaseActivity extends Activity {
}
