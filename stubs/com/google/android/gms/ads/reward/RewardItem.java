// Stand-in for Google Mobile Ads' legacy RewardItem, written for this app.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
