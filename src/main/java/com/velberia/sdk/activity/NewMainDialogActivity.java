/*
 * Dialog-styled activity that hosts the account fragments. The Intent's "Action" extra, or a later
 * navigate call, is mapped to a fragment id; AccountFragmentFactory creates the fragment, and it
 * replaces whatever the frame showed. A manual Stack records pages according to each action's
 * stackMode so popFragment can return to the previous page; it is separate from the
 * FragmentManager back stack. The latest instance is kept in a static field for outside callers.
 * Facebook and Google login are attached here while the activity lives and handed back to the
 * SDK's main activity on destroy.
 */
package com.velberia.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.fragment.BaseAccountFragment;
import app.account.fragment.FirstLoginFragment;
import app.eg.config.AccountFragmentFactory;
import impl.SdkImpl;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import java.util.Stack;

/**
 * 用于承载账号Fragment的Activity
 */

@SuppressLint("NewApi")
@TargetApi(9)
public class NewMainDialogActivity extends FragmentActivity {

    /**
     * Assigned in onCreate; nothing in this class resets it, so it holds the most recently created
     * instance, or null before the first one.
     */
    private static NewMainDialogActivity instance;
    /**
     * 维护当前页面和栈
     */
    private BaseAccountFragment currentFragment;
    /**
     * Holds only pages pushed with stackMode 1 or 2; it is created in onCreate and set to null in
     * onDestroy.
     */
    private Stack<BaseAccountFragment> backStack = null;
    private FragmentManager fragmentManager;

    /**
     * 处理当前的Intent操作
     */
    private void handleIntentAction(Intent intent) {
        // get action
        String action = intent.getStringExtra("Action");
        // handle action
        navigate(action);
    }

    /**
     * 获取当前的Activity实例
     *
     * @return NewMainDialogActivity实例
     */
    public static NewMainDialogActivity getInstance() {
        return instance;
    }

    /**
     * 设置登录框大小
     */
    private void changeDialogSize() {
        LinearLayout mLoginView = (LinearLayout) findViewById(ResUtil.getId(instance, "eg_new_account_login_ll"));
        SdkUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->changeDialogSize");
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mLoginView.getLayoutParams();

        // The container is 418×294 dp converted to pixels with rounding. At density 2.0, the width
        // is (int)(2.0*418+0.5) = 836 and the height is 588.
        int mHeight = 294;
        int mWidth = 418;
        float mDen = getDensity();

        mLayoutParams.height = (int) (mDen * mHeight + 0.5f);
        mLayoutParams.width = (int) (mDen * mWidth + 0.5f);

        mLoginView.setLayoutParams(mLayoutParams);
    }

    /**
     * @return 获取屏幕密度
     */
    private float getDensity() {
        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return mMetrics.density;
    }

    /**
     * 处理返回事件
     */
    public void popFragment() {
        // Needs two entries because the top one is the current page. Popping it and peeking
        // reveals the previous page, which is shown again but stays on the stack. With fewer than
        // two entries, back does nothing here.
        if (backStack.size() >= 2) {
            backStack.pop();
            BaseAccountFragment fragment = backStack.peek();
            switchFragment(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity; leaving from the first login page also
        // tells the SDK the user has logged out.
        super.onBackPressed();
        if (currentFragment instanceof FirstLoginFragment) {
            SdkImpl.getInstance().notifyLogout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog window do not dismiss it.
        setFinishOnTouchOutside(false);
        // Set before the layout and size lookups, which resolve resource ids through instance.
        instance = this;
        setContentView(ResUtil.getLayout(instance, "eg_new_account_fragment_layout"));
        backStack = new Stack<BaseAccountFragment>();
        fragmentManager = getSupportFragmentManager();
        changeDialogSize();

        FacebookLogin.getInstance().setActivity(this);
        GoogleLogin.getInstance().attach(this);
        GoogleLogin.getInstance().init(instance);
        // On recreation the initial action from the Intent is not replayed.
        if (savedInstanceState == null) {
            handleIntentAction(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        if (backStack != null) {
            backStack = null;
        }
        // Login helpers are pointed back at the SDK's main activity so later callbacks do not
        // target this finished screen.
        FacebookLogin.getInstance().setActivity(SdkImpl.getInstance().getActivity());
        GoogleLogin.getInstance().attach(SdkImpl.getInstance().getActivity());
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleLogin.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleLogin.getInstance().onStop();
    }

    /**
     * 添加Fragment页面
     * stackMode等于2的条件是待处理当前Fragment压入栈信息和即将显示的Fragment压入栈信息
     * stackMode等于1的条件是待处理即将显示的Fragment压入栈信息
     * stackMode等于0时不压入栈信息
     *
     * @fragmentId:Fragment标识
     * @param: stackMode:回退栈的处理模式
     */
    private void pushFragment(int fragmentId, int stackMode) {
        // Mode 2 pushes the outgoing page and then the new one, mode 1 pushes only the new one,
        // and mode 0 pushes neither. For example, ForgetPwd (mode 2) shown from Login pushes Login
        // then ForgetPwd; popFragment then removes ForgetPwd and shows that same Login instance
        // again.
        BaseAccountFragment fragment = AccountFragmentFactory.create(fragmentId);
        // 压入当前Fragment信息
        if (stackMode > 1) {
            backStack.add(currentFragment);
        }

        // 压入即将展示的Fragment信息
        if (stackMode > 0) {
            backStack.add(fragment);
        }

        switchFragment(fragment);
    }

    public void navigate(final String action) {
        // Network callbacks call this on their worker thread; the pages change on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The posted Runnable calls navigate again, which then passes the thread check
                    // on the UI thread.
                    navigate(action);
                }
            });
            return;
        }
        SdkUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->" + action);
        // 一级二级账号页面跳转
        if (action != null && action.contentEquals("Loginentry")) {
            pushFragment(101, 0);
        } else if (action.contentEquals("Login")) {
            pushFragment(102, 0);
        } else if (action.contentEquals("Reg")) {
            pushFragment(103, 0);

            // 设置中心
        } else if (action.equals("ForgetPwd")) {
            pushFragment(1101, 2);
        } else if (action.equals("Phone")) {
            pushFragment(1102, 1);
        } else if (action.equals("Email")) {
            pushFragment(1103, 2);
        } else if (action.equals("ResetPwd")) {
            pushFragment(1104, 1);

            // 二级账号支付
        } else if (action.equals("GooglePay")) {
            pushFragment(2101, 0);
        } else if (action.equals("EGPointEnoughPay")) {
            pushFragment(2102, 0);
        } else if (action.equals("BandingSuccess")) {
            pushFragment(2103, 0);
        } else if (action.equals("Recharge")) {
            pushFragment(2104, 0);
        } else if (action.equals("Banding")) {
            pushFragment(2105, 0);
        } else if (action.equals("BindAccount")) {
            pushFragment(2106, 0);
        } else if (action.equals("BindEmail")) {
            pushFragment(2107, 0);
        } else if (action.equals("Related")) {
            pushFragment(104, 0);
        } else if (action.equals("SwitchHad")) {
            pushFragment(1105, 1);
        } else if (action.equals("BindTips")) {
            pushFragment(1106, 1);
        }
    }

    /**
     * 处理页面切换事件
     *
     * @Param fragment: 展示的Fragment
     */
    private void switchFragment(BaseAccountFragment fragment) {
        // Removes the shown fragment and adds the new one in one transaction; passing null just
        // clears the frame. commit() is asynchronous, so the swap happens on a later main-loop
        // pass.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null)
            transaction.remove(currentFragment);
        currentFragment = fragment;
        if (currentFragment != null) {
            transaction.add(ResUtil.getId(instance, "eg_new_account_login_frame"), fragment);
        }
        transaction.commit();
    }

    /**
     * reset back stack if requested and navigate to the target fragment.
     */
    public void navigateWithReset(String action, boolean shouldReset) {
        // Clearing first lets the following navigate start a fresh history, since navigate itself
        // never clears the stack.
        if (shouldReset) {
            backStack.clear();
        }
        navigate(action);
    }

}
