// Stand-in for Google Mobile Ads (not served here): names the AdMob adapter that extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
