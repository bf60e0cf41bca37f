/*
 * Keeps compile-time constants in one place: the font asset path, and the store page prefix that
 * callers complete with a package name. It also holds the publisher id, one ad unit id per ad
 * format and the remove-ads product id under the short name o. The two reminder texts are here
 * too. Nothing in this class reads or changes them.
 */
package com.talverel.dev.voicedubmaker;

/**
 * Constants for the store, the ads, the remove-ads product, the font and the reminders.
 */
public final class EUGeneralHelper {

    /** A font under assets/. */
    public static final String fontPath = "fonts/DejaVuSans.ttf";
    /** Followed by the package name, this is the app's store page. */
    public static final String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static final String publisherId = "pub-0000000000000000";
    /** The remove-ads product id. */
    public static final String o = "remove_ads";
    public static final String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000001";
    public static final String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000002";
    public static final String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000003";
    public static final String morningNotificationText = "Good morning! Give your videos a new voice today.";
    public static final String eveningNotificationText = "Good evening! Change the music of today's videos.";
}
