/* Stand-in for androidx.fragment's FragmentTransaction (Google's repository is not reachable
 * here), with the member names the code calls: a(Fragment) removes, a(int, Fragment) adds into the
 * container with that id, b() commits - at once on the main thread, else posted to the main looper. */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** remove */
    public FragmentTransaction a(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.removeFragment(fragment);
            }
        });
        return this;
    }

    /** add */
    public FragmentTransaction a(final int containerViewId, final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.addFragment(containerViewId, fragment);
            }
        });
        return this;
    }

    /** commit */
    public int b() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mManager.mActivity.isDestroyed()) {
                    return;
                }
                for (Runnable op : mOps) {
                    op.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
        return 0;
    }
}
