/* Stand-in for AdMob's RewardItem (Google Play services, not available here): the reward a
 * rewarded ad hands out. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
