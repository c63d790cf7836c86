/*
 * Maps an integer screen code to a newly built account fragment. Callers pass the code of the
 * screen they want and get back a fresh instance each time, so two screens made for the same code
 * share no fragment state. Codes that no case lists give null, and callers must check for that
 * before showing the result.
 */
package app.eg.config;

import app.account.fragment.BandingEgAccountFragment;
import app.account.fragment.BaseAccountFragment;
import app.account.fragment.BindTipsFragment;
import app.account.fragment.ChangePwdFragment;
import app.account.fragment.ChoosePaymentFragment;
import app.account.fragment.EgLoginFragment;
import app.account.fragment.FindEmailFragment;
import app.account.fragment.FindPhoneFragment;
import app.account.fragment.FindPwdStyleFragment;
import app.account.fragment.FirstLoginFragment;
import app.account.fragment.GamePayInputPwdFragment;
import app.account.fragment.GooglePayBindingFragment;
import app.account.fragment.HadRelateFragment;
import app.account.fragment.NotEnoughFragment;
import app.account.fragment.RegBandingFragment;
import app.account.fragment.RegFragment;
import app.account.fragment.RelateFragment;

public class AccountFragmentFactory {
    /**
     * For example, create(1103) returns a new FindEmailFragment, while create(105) or create(0)
     * matches no case and returns null.
     */
    public static BaseAccountFragment create(int modeType) {
        // Remains null when no case matches, because the switch has no default branch.
        BaseAccountFragment mFragment = null;
        // The codes lie in three ranges with no gaps inside each: 101-104, 1101-1106 and
        // 2101-2106. A new screen needs its own case here and a code that no other case already
        // uses, since a duplicate case label will not compile.
        switch (modeType) {
            case 101:
                mFragment = new FirstLoginFragment();
                break;
            case 102:
                mFragment = new EgLoginFragment();
                break;
            case 103:
                mFragment = new RegFragment();
                break;
            case 104:
                mFragment = new RelateFragment();
                break;

            case 1101:
                mFragment = new FindPwdStyleFragment();
                break;
            case 1102:
                mFragment = new FindPhoneFragment();
                break;
            case 1103:
                mFragment = new FindEmailFragment();
                break;
            case 1104:
                mFragment = new ChangePwdFragment();
                break;
            case 1105:
                mFragment = new HadRelateFragment();
                break;
            case 1106:
                mFragment = new BindTipsFragment();
                break;

            case 2101:
                mFragment = new ChoosePaymentFragment();
                break;
            case 2102:
                mFragment = new GamePayInputPwdFragment();
                break;
            case 2103:
                mFragment = new GooglePayBindingFragment();
                break;
            case 2104:
                mFragment = new NotEnoughFragment();
                break;
            case 2105:
                mFragment = new RegBandingFragment();
                break;
            case 2106:
                mFragment = new BandingEgAccountFragment();
                break;
        }

        return mFragment;
    }

}
