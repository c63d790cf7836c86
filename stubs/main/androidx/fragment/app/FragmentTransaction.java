/* Stand-in for androidx.fragment's FragmentTransaction (Google's repository is not reachable
 * here): remove(Fragment), add(int, Fragment) into the container with that id, and commit() - at
 * once on the main thread, else posted to the main looper. */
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

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.removeFragment(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.addFragment(containerViewId, fragment);
            }
        });
        return this;
    }

    public int commit() {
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
