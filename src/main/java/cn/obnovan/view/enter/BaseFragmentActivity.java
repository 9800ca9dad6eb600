package cn.obnovan.view.enter;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the screens, which may host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
