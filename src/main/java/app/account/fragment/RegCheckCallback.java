package app.account.fragment;

import app.data.Prefs;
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
    final String password;

    RegCheckCallback(RegFragment regfragment, String s, String s1)
    {
        this.fragment = regfragment;
        this.name = s;
        this.password = s1;
    }

    public void onPurchase(int state, Prefs info)
    {
        if (state == 0)
        {
            SdkManager.getInstance().setLoginType(2);
            LoginManager.getInstance().saveLoginInfo(info, this.fragment.activity);
            final String nickname = info.getNickname();
            NetAccountManager netAccountManager =
                    NetAccountManager.getInstance();

            String avatar  = info.getAvatar();
            netAccountManager.getUserInfo(avatar,nickname, new RegResultCallback(this, nickname));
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
