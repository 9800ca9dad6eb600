package cn.obnovan.view.enter;

import android.support.v4.app.Fragment;

/**
 * Common parent of the four tab fragments.
 */
public class BaseFragment extends Fragment {
}
