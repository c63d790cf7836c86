/* Stand-in for androidx.fragment's Fragment (Google's repository is not reachable here): a small
 * working replacement over the framework. A FragmentTransaction attaches it to its activity, runs
 * onCreate / onCreateView / onActivityCreated, puts the view into the container, and onResume once
 * the activity is resumed; removing it runs onDestroyView / onDestroy and takes the view out. */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity mActivity;
    View mView;
    boolean mAdded;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }
}
