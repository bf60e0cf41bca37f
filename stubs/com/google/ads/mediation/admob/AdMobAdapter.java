// Stand-in for the ads SDK's AdMob adapter (not served by any registry): only used as a network-extras key.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
