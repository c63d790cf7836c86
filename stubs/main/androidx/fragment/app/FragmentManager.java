/* Stand-in for androidx.fragment's FragmentManager (Google's repository is not reachable here):
 * beginTransaction() begins a transaction; the manager keeps the fragments added to its
 * activity so the activity can pass on resume and destroy. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final FragmentActivity mActivity;
    final List<Fragment> mAdded = new ArrayList<Fragment>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Unlike androidx, this stub calls no onAttach or onStart; the other steps run at once, in
     * this order.
     */
    void addFragment(int containerId, Fragment fragment) {
        android.view.ViewGroup container = (android.view.ViewGroup) mActivity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment " + fragment);
        }
        fragment.mActivity = mActivity;
        fragment.mAdded = true;
        mAdded.add(fragment);
        fragment.onCreate(null);
        fragment.mView = fragment.onCreateView(mActivity.getLayoutInflater(), container, null);
        if (fragment.mView != null) {
            container.addView(fragment.mView);
        }
        fragment.onActivityCreated(null);
        if (mActivity.mResumed) {
            fragment.onResume();
        }
    }

    void removeFragment(Fragment fragment) {
        if (!mAdded.remove(fragment)) {
            return;
        }
        if (fragment.mView != null) {
            fragment.onDestroyView();
            android.view.ViewParent parent = fragment.mView.getParent();
            if (parent instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) parent).removeView(fragment.mView);
            }
            fragment.mView = null;
        }
        fragment.onDestroy();
        fragment.mAdded = false;
        fragment.mActivity = null;
    }

    /**
     * Only resume is passed on to fragments in this stub, unlike androidx, where added fragments
     * also get onStart, onPause and onStop from their activity.
     */
    void dispatchResume() {
        for (Fragment fragment : new ArrayList<Fragment>(mAdded)) {
            fragment.onResume();
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<Fragment>(mAdded)) {
            removeFragment(fragment);
        }
    }
}
