/* Stand-in for androidx.fragment's FragmentActivity (Google's repository is not reachable here):
 * a plain android.app.Activity with getSupportFragmentManager(); it passes its resume and destroy
 * on to the fragments added through that manager. */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this);
    boolean mResumed;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        super.onDestroy();
    }
}
