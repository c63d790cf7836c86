/*
 * Handles the user-info lookup that follows a successful registration, and always hides the
 * loading dialog first. On state 0 it marks the login info as logged in, uses the token id as its
 * session id and passes it to the fragment's saveBindAndFinish with "reg". On state -4 it
 * registers again until the fragment's retryCount limit is reached. Any other state shows the
 * mapped error message.
 */
package app.account.fragment;

import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;

import impl.SdkFacade;

/**
 * 查询用户信息回传
 */
class RegResultCallback implements SdkFacade.LoginCallback {

    final RegCheckCallback checkCallback;

    final String tokenId;

    RegResultCallback(RegCheckCallback checkCallback, String tokenId) {

        this.checkCallback = checkCallback;
        this.tokenId = tokenId;
    }

    @Override
    public void onLogin(int state, SdkFacade.LoginInfo info) {
        DialogUtil.hideLoading(this.checkCallback.fragment.activity);
        if (state == 0) {
            // The token comes from the registration response, because this lookup does not supply
            // a session id of its own.
            info.loggedIn = true;
            info.sessionId = this.tokenId;
            this.checkCallback.fragment.saveBindAndFinish("reg",
                    this.checkCallback.name, this.checkCallback.password,
                    state, info);
        } else if (state == -4) {
            // Worked example: the first -4 comes with count 1, so the code retries and sets the
            // count to 2. The second -4 retries and sets it to 3. The third -4 shows the error and
            // resets the count to 1 for later attempts.
            if (this.checkCallback.fragment.retryCount >= 3) {
                SdkManager.getInstance().setAutoLogin(false);
                DialogUtil.showMessage(this.checkCallback.fragment.activity,
                        ErrorUtil.getErrorMessage(this.checkCallback.fragment.activity,
                                state));
                this.checkCallback.fragment.retryCount = 1;
                return;
            }
            if (this.checkCallback.fragment.retryCount > 0) {
                // Loading is shown again because it was hidden at the top of this method and the
                // retried request will hide it once more.
                DialogUtil.showLoading(this.checkCallback.fragment.activity);
                this.checkCallback.fragment.bindAccount(this.checkCallback.name,
                        this.checkCallback.password);
                this.checkCallback.fragment.retryCount =
                        1 + this.checkCallback.fragment.retryCount;
            }
        } else {
            // Unlike the -4 give-up path, this path leaves auto-login unchanged.
            DialogUtil.showMessage(this.checkCallback.fragment.activity, ErrorUtil
                    .getErrorMessage(this.checkCallback.fragment.activity,
                            state));
        }
    }

}
