/*
 * Stores and reads ad settings as key-value pairs in a private SharedPreferences file named
 * XM_PREF; mode 0 is Context.MODE_PRIVATE, and every method opens the file again through the
 * Context it is given. Each save writes through an editor and apply(), which updates the in-memory
 * values at once and writes to disk in the background, so a getter called right after a save
 * already sees the new value. Getters return a fixed default for a key that was never written, so
 * they can be called before any save. Banner refresh values are guarded by a stored flag that
 * records whether they came from the server. The consent values written last are derived from the
 * two stored GDPR flags, so those flags should be saved first.
 */
package com.galtalin.base.ads.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtalin.base.ads.internal.common.model.PublisherDetails;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefUtil {
    /**
     * Ids that were never saved come back as empty strings, not null, so callers can test them
     * with isEmpty().
     */
    public static PublisherDetails getPublisherDetails(Context context) {
        PublisherDetails publisherDetails = new PublisherDetails();
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        String appId = prefs.getString("XM_APP_ID", "");//NON-NLS
        String pubId = prefs.getString("XM_PUB_ID", ""); //NON-NLS

        AdLogger.log("XmSharedPref get( pubId = " + pubId + " and appId = " + appId +" )");

        publisherDetails.appId = appId;
        publisherDetails.pubId = pubId;

        return publisherDetails;
    }

    /**
     * Both ids go into one editor and a single apply(), so a reader never sees one id updated
     * without the other.
     */
    public static void savePubIdAppIdInSharedPref(Context context, String pubId, String appId) {

        AdLogger.log("XmSharedPref set - pubId = " + pubId + " and appId = " + appId);

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("XM_PUB_ID", pubId);
        editor.putString("XM_APP_ID", appId);

        editor.apply();
    }

    public static void saveDeviceIdentifier(Context context, String deviceIdentifier) {

        AdLogger.log("XmSharedPref SAVE : deviceIdentifier = " + deviceIdentifier);
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("XM_IDENTIFIER", deviceIdentifier);

        editor.apply();
    }

    /**
     * Unlike the publisher ids, this defaults to null, so a caller must check for null before
     * using the result.
     */
    public static String getDeviceIdentifier(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        String deviceIdentifier = prefs.getString("XM_IDENTIFIER", null);

        AdLogger.log("XmSharedPref GET : deviceIdentifier = " + deviceIdentifier);

        return deviceIdentifier;
    }

    public static void saveGDPRCountryStatus(Context context, boolean isGdprCountry) {

        AdLogger.log("XmSharedPref SAVE : XM_IS_GDPR_COUNTRY = " + isGdprCountry);

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("XM_IS_GDPR_COUNTRY_IDENTIFIER", isGdprCountry);

        editor.apply();
    }

    /**
     * The stored boolean defaults to false and is boxed into a Boolean, so the result is never
     * null and can be unboxed directly.
     */
    public static Boolean getGDPRCountryStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        Boolean isGdprCountry = prefs.getBoolean("XM_IS_GDPR_COUNTRY_IDENTIFIER", false);

        AdLogger.log("XmSharedPref GET : XM_IS_GDPR_COUNTRY = " + isGdprCountry);

        return isGdprCountry;
    }

    public static void saveWasGDPRAcceptedStatus(Context context, boolean wasGdprAccepted) {

        AdLogger.log("XmSharedPref SAVE : XM_WAS_GDPR_ACCEPTED = " + wasGdprAccepted);

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("XM_WAS_GDPR_ACCEPTED_IDENTIFIER", wasGdprAccepted);

        editor.apply();
    }

    /**
     * Defaults to false, so a device with no stored answer is treated as not having accepted.
     */
    public static Boolean getWasGDPRAcceptedStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        Boolean wasGdprAccepted = prefs.getBoolean("XM_WAS_GDPR_ACCEPTED_IDENTIFIER", false);

        AdLogger.log("XmSharedPref GET : XM_WAS_GDPR_ACCEPTED = " + wasGdprAccepted);

        return wasGdprAccepted;
    }

    /**
     * Uses key xm_is_initialized, which getIronsourceInitStatus also reads with a default of
     * false.
     */
    public static void saveIronsourceInitStatus(Context context, boolean isInitialized) {

        AdLogger.log("XmSharedPref SAVE : IRONSOURCE_STATUS = " + isInitialized);

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("xm_is_initialized", isInitialized);

        editor.apply();
    }

    public static Boolean getIronsourceInitStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        Boolean isInitialized = prefs.getBoolean("xm_is_initialized", false);//NON-NLS

        AdLogger.log("XmSharedPref GET : IRONSOURCE_STATUS = " + isInitialized);

        return isInitialized;
    }

    /**
     * Uses its own key, so this init flag and the one above are stored and read independently.
     */
    public static void saveVungleInitStatus(Context context, boolean isInitialized) {

        AdLogger.log("XmSharedPref SAVE : VUNGLE_STATUS = " + isInitialized);

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("xm_vungle_initializing", isInitialized);

        editor.apply();
    }

    public static Boolean getVungleInitStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        Boolean isInitialized = prefs.getBoolean("xm_vungle_initializing", false);//NON-NLS

        AdLogger.log("XmSharedPref GET : VUNGLE_STATUS = " + isInitialized);

        return isInitialized;
    }

    /**
     * Builds the list from two fixed keys, adding the video id before the rewarded one and
     * skipping any id that is empty or unsaved. If only the rewarded id is saved, the result is a
     * one-element list; if neither is saved, it is an empty list, never null.
     */
    public static List<String> getVunglePlacementIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        String rvPlacement = prefs.getString("xm_vungle_rwd_placement_id", "");//NON-NLS
        String videoPlacement = prefs.getString("xm_vungle_video_placement_id", "");//NON-NLS
        List<String> placements = new ArrayList<>();

        if(!videoPlacement.isEmpty())
        {
            placements.add(videoPlacement);
        }

        if(!rvPlacement.isEmpty())
        {
            placements.add(rvPlacement);
        }
        AdLogger.log("XmSharedPref GET : VUNGLE_PLACEMENT = " + placements);
        System.out.println("**V: " + placements); //NON-NLS
        return placements;
    }

    /**
     * The caller picks the key. getVunglePlacementIds only sees ids saved under
     * xm_vungle_rwd_placement_id or xm_vungle_video_placement_id, so any other key is stored but
     * never returned by it.
     */
    public static void saveVunglePlacementId(Context context, String key, String id) {

        AdLogger.log("XmSharedPref SAVE : " + key + " = " + id);
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, id);

        editor.apply();
    }

    public static void saveDeviceIdentifierType(Context context, String deviceIdentifierType) {

        AdLogger.log("XmSharedPref SAVE : deviceIdentifierType = " + deviceIdentifierType);
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("XM_IDENTIFIER_TYPE", deviceIdentifierType);

        editor.apply();
    }

    /**
     * Like getDeviceIdentifier, this returns null until a type has been saved.
     */
    public static String getDeviceIdentifierType(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        String deviceIdentifierType = prefs.getString("XM_IDENTIFIER_TYPE", null);

        AdLogger.log("XmSharedPref GET : deviceIdentifierType = " + deviceIdentifierType);

        return deviceIdentifierType;
    }

    /**
     * The stored source flag is read before anything is written, and then either all three values
     * are saved or none is. Stored flag true and isFromServer false: the condition is false, so
     * the values from the server stay. Stored flag false and isFromServer false: the old values
     * are replaced. isFromServer true: everything is written, and the flag stays true, so later
     * calls that are not from the server are ignored.
     */
    public static void saveBannerRefreshDetails(Context context, boolean isFromServer, boolean shouldBannerRefresh, int refreshTimer) {

        AdLogger.log("sharedPref " + " - saveBannerRefreshDetails, fromServer = " + isFromServer + " shouldBannerRefresh = " + shouldBannerRefresh + " banner refresh_time = " + refreshTimer);

        boolean isFromServerInSavedInSharedPref = isBannerRefreshParamFromServer(context);

        // Values from the server are never overwritten by values from elsewhere
        if (isFromServer || !isFromServerInSavedInSharedPref) {
            saveFromServerFlag(context, isFromServer);
            saveBannerRefreshFlag(context, shouldBannerRefresh);
            saveBannerRefreshTime(context, refreshTimer);
        }
    }

    /**
     * Private and called only from saveBannerRefreshDetails, so the server-source check always
     * runs before a refresh time is stored.
     */
    private static void saveBannerRefreshTime(Context context, int refreshTimer) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("XM_BANNER_REFRESH_TIME", refreshTimer);

        editor.apply();
    }

    /**
     * Returns 30 until saveBannerRefreshDetails has stored a time.
     */
    public static int getBannerRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getInt("XM_BANNER_REFRESH_TIME", 30);//NON-NLS
    }

    /**
     * Private for the same reason as saveBannerRefreshTime: the flag is written only through the
     * source check.
     */
    private static void saveBannerRefreshFlag(Context context, boolean shouldBannerRefresh) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("XM_SHOULD_BANNER_REFRESH", shouldBannerRefresh);

        editor.apply();
    }

    /**
     * Defaults to true, so banners refresh unless a stored value turns refresh off.
     */
    public static boolean isBannerRefreshEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getBoolean("XM_SHOULD_BANNER_REFRESH", true);//NON-NLS
    }

    private static void saveFromServerFlag(Context context, boolean isFromServer) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("XM_BANNER_REFRESH_PARAM_FROM_SERVER", isFromServer);

        editor.apply();
    }

    /**
     * False when unset, so the first call to saveBannerRefreshDetails always writes, whatever its
     * source.
     */
    private static boolean isBannerRefreshParamFromServer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getBoolean("XM_BANNER_REFRESH_PARAM_FROM_SERVER", false);//NON-NLS
    }

    /**
     * Each load timeout has its own key and default (banner 5, rewarded video 15, interstitial 7,
     * video 15). These saves have no source check, and each call overwrites the stored value.
     */
    public static void saveBannerLoadTimeoutTime(Context context, int timeout) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("XM_BANNER_LOAD_TIMEOUT", timeout);

        editor.apply();
    }

    /**
     * Returns 5 until saveBannerLoadTimeoutTime has run.
     */
    public static int getBannerLoadTimeoutTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getInt("XM_BANNER_LOAD_TIMEOUT", 5);//NON-NLS
    }

    public static void saveRewardedVideoLoadTimeoutTime(Context context, int timeout) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("XM_RWVIDEO_LOAD_TIMEOUT", timeout);

        editor.apply();
    }

    /**
     * Returns 15 until a rewarded-video timeout has been saved.
     */
    public static int getRewardedVideoLoadTimeoutTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getInt("XM_RWVIDEO_LOAD_TIMEOUT", 15);
    }

    public static void saveInterstitialLoadTimeoutTime(Context context, int timeout) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("XM_INTERSTITIAL_LOAD_TIMEOUT", timeout);

        editor.apply();
    }

    /**
     * Returns 7 until an interstitial timeout has been saved.
     */
    public static int getInterstitialLoadTimeoutTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getInt("XM_INTERSTITIAL_LOAD_TIMEOUT", 7);
    }

    public static void saveVideoLoadTimeoutTime(Context context, int timeout) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("XM_VIDEO_LOAD_TIMEOUT", timeout);

        editor.apply();
    }

    /**
     * Returns 15 until a video timeout has been saved; this key is separate from the
     * rewarded-video one.
     */
    public static int getVideoLoadTimeoutTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        return prefs.getInt("XM_VIDEO_LOAD_TIMEOUT", 15);//NON-NLS
    }

    /**
     * Reads both GDPR flags through the getters above, so each is false if unsaved. It then writes
     * them as strings under the IAB consent keys in the same XM_PREF file. If called before the
     * flags are saved, it writes the values for false and must be called again after a change to
     * reflect it.
     */
    public static void saveSmaatoGdprValues(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XM_PREF", 0);

        SharedPreferences.Editor editor = prefs.edit();

        // The country flag is stored as "1" when true and "0" when false.
        editor.putString("IABConsent_SubjectToGDPR", SharedPrefUtil.getGDPRCountryStatus(context) ? "1" : "0");//NON-NLS
        // One of two fixed strings is chosen by the accepted flag, so the stored value changes
        // only when that flag changes.
        editor.putString("IABConsent_ConsentString",
                SharedPrefUtil.getWasGDPRAcceptedStatus(context) ? "1111111111111111111118" : "1111111111111111111111");
        editor.apply();
    }
}
