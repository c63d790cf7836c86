/*
 * Receives the result of registerAccount. On state 0 it sets login type 2, saves the token info
 * and asks for the user's info, passing a RegResultCallback that carries the token id. On failure
 * it hides loading, turns auto-login off and shows the mapped error. It keeps the fragment, name
 * and password so RegResultCallback can register again.
 */
package app.account.fragment;

import app.data.TokenInfo;
import app.eg.config.LoginManager;
import app.eg.config.NetAccountManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;

import callback.PurchaseCallback;

/**
 * 注册结果回传
 */
class RegCheckCallback implements PurchaseCallback
{

    final RegFragment fragment;
    final String name;
    /**
     * Holds the password as typed (trimmed by RegFragment). bindAccount hashes it again on each
     * retry.
     */
    final String password;

    RegCheckCallback(RegFragment fragment, String name, String password)
    {
        this.fragment = fragment;
        this.name = name;
        this.password = password;
    }

    public void onPurchase(int state, TokenInfo info)
    {
        if (state == 0)
        {
            SdkManager.getInstance().setLoginType(2);
            LoginManager.getInstance().saveLoginInfo(info, this.fragment.activity);
            final String tokenId = info.getTokenId();
            NetAccountManager.getInstance().getUserInfo(info.getUid(), tokenId, new RegResultCallback(this, tokenId));
        }
        else
        {
            DialogUtil.hideLoading(this.fragment.activity);
            SdkManager.getInstance().setAutoLogin(false);
            DialogUtil.showMessage(this.fragment.activity, ErrorUtil
                    .getErrorMessage(this.fragment.activity, state));
        }

    }
}
