/*
 * Stores the app's settings as single key/value entries in one private SharedPreferences file
 * named by PREFS_NAME, through static methods only. Each setter opens that file, writes one key
 * with the matching typed put call and commits it. Each getter opens the same file and returns the
 * stored value, or a default written into the call when the key is absent. The class holds no
 * state of its own: the file is the only shared state, and a getter reports its default until the
 * matching setter or some other writer of the same file has stored a value. Some keys are only
 * written here and others only read, so those reads return their defaults unless other code writes
 * the same key and type.
 */
package com.eltaria.blocker.pro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaria.blocker.pro.R;

public class AppPreferences {
    /**
     * The key strings below, not the constant names, are what the file stores. Changing a string
     * on an existing install leaves the old entry behind, and the getter then falls back to its
     * default. The install time is stored with putLong, and SharedPreferences keeps that type, so
     * reading this key with getInt or getBoolean throws ClassCastException.
     */
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_AUTO_REPLY_SMS = "auto_reply_sms";
    private static final String KEY_PREMIUM_PRO_MESSAGE = "premium_pro_message";
    private static final String KEY_REMOVE_ADS = "remove_ads";
    private static final String KEY_POPUP_ALL_CALL = "popup_all_call";
    private static final String KEY_WHITELIST_ENABLED = "whitelist_enabled";
    private static final String KEY_BLOCK_PRIVATE_NUMBER_CALL = "block_private_number_call";
    /**
     * The stored string ends in "blocking" while the constant ends in BLOCK; only the string is
     * persisted, so any direct read of the file must use "internation_blocking".
     */
    private static final String KEY_INTERNATION_BLOCK = "internation_blocking";
    private static final String KEY_PREMIUM_1_OFFER_MESSAGE = "premium1_offer_message";
    private static final String KEY_BACKUP_FILE = "backup_file";
    private static final String KEY_IS_SPLASH_SCREEN_SHOW = "is_splash_screen_show";
    private static final String KEY_IS_OFFER1_PREMIUM = "is_offer1_premium";
    private static final String KEY_IS_OFFER2_PREMIUM = "is_offer2_premium";
    private static final String KEY_IS_OFFER3_PREMIUM = "is_offer3_premium";
    private static final String KEY_IS_OFFER_USER_PREMIUM = "is_offer_user_premium";
    private static final String KEY_SHOW_RATE_MSG = "show_rate_msg";
    /**
     * The persisted spelling is "interstial_show", which differs from the constant name; code
     * reading the file by key must use that exact spelling.
     */
    private static final String KEY_INTERSTITIAL_SHOW = "interstial_show";

    private static final String KEY_SHOW_RATE_DIALOG = "show_rate_dialog";

    private static final String KEY_IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";

    private static final String KEY_NOTI_ID = "noti_id";
    private static final String KEY_CONFIRM_DIALOG = "confirm_dialog";
    private static final String KEY_PREMIUM_1_PURCHASED = "premium1_purchased";
    private static final String KEY_SKIN_COLOR = "skin_color";
    private static final String KEY_AUTO_REPLY_CALL = "auto_reply_call";
    private static final String KEY_AUTO_REPLY_SMS_SET = "is_auto_reply_sms_set";
    private static final String KEY_AUTO_REPLY_CALL_SET = "is_auto_reply_call_set";
    private static final String KEY_IS_PASSWORD_ENABLED = "is_password_enabled";
    private static final String KEY_IS_PASSWORD_SET = "is_password_set";
    private static final String KEY_SPAM_SMS_STATUS = "spam_sms_status";
    private static final String KEY_BLOCK_SERIES_CALL = "block_series_call";
    private static final String KEY_DATE_FORMAT = "date_format";
    /**
     * Keys are case-sensitive, so "date_format_POSITION" with its upper-case suffix is a different
     * entry from any all-lower-case spelling of the same words.
     */
    private static final String KEY_DATE_FORMAT_POSITION = "date_format_POSITION";
    private static final String KEY_SERIES_DATE = "series_date";
    private static final String KEY_WORD_DATE = "word_date";
    private static final String KEY_AUTOMATICALLY_DELETE_LOG = "automatically_delete_log";
    private static final String KEY_NOTIFY_ID = "notify_id";
    private static final String KEY_WORD_STRING = "word_string";
    private static final String KEY_SERIES_STRING = "series_string";
    private static final String KEY_REMOVE_ADS_DIALOG = "remove_ads_dialog";


    /**
     * Every method opens the file by this name. Android keeps one SharedPreferences object per
     * name in a process, so a value committed by one method here is seen at once by the matching
     * getter. MODE_PRIVATE limits the file to this app.
     */
    private static final String PREFS_NAME = "spamcallblocker_pref";
    private static final String KEY_RATING_ASKED = "rating_asked";
    private static final String KEY_BLOCK_SERIES_SMS = "block_series_sms";
    /**
     * The stored string is "popup_all_unknown". Code reading the file directly must use exactly
     * that string.
     */
    private static final String KEY_POPUP_ALL_UNKNOWN = "popup_all_unknown";
    private static final String KEY_RATING_SHOW = "rating_show";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_VOICEMAIL = "voicemail";
    private static final String KEY_BATTERY_PERCENTAGE_POSI = "battery_percentage_posi";
    private static final String KEY_BATTERY_PERCENTAGE = "battery_percentage";
    private static final String KEY_BATTERY_CALL = "battery_call";
    private static final String KEY_BATTERY_SMS = "battery_sms";
    private static final String KEY_NORMAL_DIALOG_MSG = "normal_dialog_msg";
    private static final String KEY_NORMAL_DIALOG = "normal_dialog";
    private static final String KEY_IS_DISABLE = "is_disable";
    /**
     * The persisted spelling is "is_forground_notification_on"; direct reads of the file must use
     * it as written.
     */
    private static final String KEY_IS_FOREGROUND_NOTIFICATION_ON = "is_forground_notification_on";
    private static final String KEY_IS_SCHEDULE_BLOCK_ON = "is_schedule_blocking_on";
    private static final String KEY_SCHEDULE_START_HOUR = "schedule_start_hour";
    private static final String KEY_SCHEDULE_END_HOUR = "schedule_end_hour";
    /**
     * The six blocking flags from here down are independent keys with different defaults: on a
     * fresh install the "all" and "unknown" flags read false while the private-number and
     * private-SMS flags read true, and nothing in this class makes one flag imply another.
     */
    private static final String KEY_BLOCK_ALL_NUMBER = "block_all_number";
    private static final String KEY_BLOCK_UNKNOWN_NUMBER = "block_unknown_number";
    private static final String KEY_BLOCK_PRIVATE_NUMBER = "block_private_number";
    private static final String KEY_BLOCK_ALL_SMS = "block_all_sms";
    private static final String KEY_BLOCK_UNKNOWN_SMS = "block_unknown_sms";
    private static final String KEY_BLOCK_PRIVATE_SMS = "block_private_sms";
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATION = "vibration";
    private static final String KEY_WINDOW_POPUP_ENABLED = "window_popup_enabled";
    private static final String KEY_NOTIFICATION_TONE = "notification_tone";
    private static final String KEY_NOTIFICATION_TONE_POSITION = "notification_tone_position";
    private static final String KEY_THEME_CHANGE = "theme_change";
    private static final String KEY_IS_FIRST_USER = "is_first_user";
    private static final String KEY_IS_NEW_VERSION = "is_new_version";
    private static final String KEY_PREMIUM_PRO = "premium_pro";
    private static final String KEY_FILE_CHOOSE_POSITION = "file_choose_position";
    private static final String KEY_PREMIUM_2_PURCHASED = "premium2_purchased";
    private static final String KEY_PREMIUM_3_PURCHASED = "premium3_purchased";

    /**
     * All members are static and the class keeps no fields, so an instance carries nothing;
     * creating one has no effect on stored settings.
     */
    public AppPreferences() {
    }

    /**
     * commit() updates the in-memory copy and then blocks until the file is written, so each
     * setter in this class does disk I/O on whatever thread calls it. There is no getter for this
     * key here; a reader must use getLong.
     */
    public static void setInstallTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_INSTALL_TIME, time);
        editor.commit();
    }

    /**
     * There is no setter for "rating_asked" in this class, so this returns false unless other code
     * stores true under the same key.
     */
    public static boolean isRatingAsked(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_RATING_ASKED, false);
    }

    /**
     * Writes "rating_show", a key separate from "rating_asked" and from "show_rate_dialog";
     * setting one of them leaves the others unchanged.
     */
    public static void setRatingShow(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_RATING_SHOW, show);
        editor.commit();
    }

    /**
     * With nothing stored, the fallback text is resolved by context.getString on every call, so it
     * follows the current locale. Once a string is stored it is returned as written in any locale.
     * The fallback resource is the same one getAutoReplyCall uses.
     */
    public static String getAutoReplySms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_AUTO_REPLY_SMS, context.getString(R.string.auto_response_call_desc));
    }

    /**
     * Writes only the SMS series flag; the call series flag under "block_series_call" is a
     * separate key.
     */
    public static void setBlockSeriesSms(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_SERIES_SMS, enabled);
        editor.commit();
    }

    /**
     * Defaults to true, so series blocking for SMS reads as on until setBlockSeriesSms(false)
     * stores false.
     */
    public static boolean isBlockSeriesSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_SERIES_SMS, true);
    }

    public static void setBlockSeriesCall(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_SERIES_CALL, enabled);
        editor.commit();
    }

    /**
     * Defaults to true like the SMS series flag; the two flags are independent keys.
     */
    public static boolean isBlockSeriesCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_SERIES_CALL, true);
    }

    /**
     * Returns null when the key is absent, and this class has no setter for it, so callers must
     * handle null.
     */
    public static String getPremiumProMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_PREMIUM_PRO_MESSAGE, null);
    }

    /**
     * There is no getter for "premium_pro" here; a reader must use getBoolean on that key, since a
     * different typed get would throw ClassCastException.
     */
    public static void setPremiumPro(Context context, boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PREMIUM_PRO, b);
        editor.commit();
    }

    /**
     * Writes "remove_ads_dialog", which is separate from the "remove_ads" flag written by
     * setRemoveAds.
     */
    public static void setRemoveAdsDialog(Context context, boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_REMOVE_ADS_DIALOG, b);
        editor.commit();
    }

    public static void setRemoveAds(Context context, boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_REMOVE_ADS, b);
        editor.commit();
    }

    /**
     * Defaults to false, so ads are not reported as removed until setRemoveAds(true) is committed.
     */
    public static boolean isRemoveAds(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_REMOVE_ADS, false);
    }

    public static void setPopupAllUnknown(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_POPUP_ALL_UNKNOWN, enabled);
        editor.commit();
    }

    /**
     * Defaults to false; the "popup_all_call" flag is a separate key and is not changed by this
     * one.
     */
    public static boolean isPopupAllUnknown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_POPUP_ALL_UNKNOWN, false);
    }

    public static void setPopupAllCall(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_POPUP_ALL_CALL, enabled);
        editor.commit();
    }

    public static boolean isPopupAllCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_POPUP_ALL_CALL, false);
    }

    public static void setWhitelistEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_WHITELIST_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Defaults to true, so on a fresh install the whitelist reads as enabled before anyone has
     * stored a value.
     */
    public static boolean isWhitelistEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_WHITELIST_ENABLED, true);
    }

    /**
     * Writes "block_private_number_call", a different key from "block_private_number" used by
     * setBlockPrivateNumber; the two never change each other.
     */
    public static void setBlockPrivateNumberCall(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_PRIVATE_NUMBER_CALL, enabled);
        editor.commit();
    }

    /**
     * Defaults to true, the same default as isBlockPrivateNumber, but the values can diverge once
     * either one is stored.
     */
    public static boolean isBlockPrivateNumberCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_PRIVATE_NUMBER_CALL, true);
    }

    public static void setNewVersion(Context context, boolean newVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_NEW_VERSION, newVersion);
        editor.commit();
    }

    /**
     * The int is stored as given, with no range check, and getSkinColor returns it unchanged.
     */
    public static void setSkinColor(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SKIN_COLOR, position);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored, while getThemeChange defaults to 3; the two are separate
     * keys.
     */
    public static int getSkinColor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_SKIN_COLOR, 0);
    }

    public static void setInternationBlocking(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_INTERNATION_BLOCK, enabled);
        editor.commit();
    }

    /**
     * Defaults to false, so international blocking stays off until setInternationBlocking(true) is
     * committed.
     */
    public static boolean isInternationBlocking(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_INTERNATION_BLOCK, false);
    }

    /**
     * Returns the empty string when absent, whereas getCountryCode returns null, so an "is it set"
     * check must differ between the two.
     */
    public static String getCountryName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_COUNTRY_NAME, "");
    }

    /**
     * putString with null removes the key, so setCountryName(context, null) makes getCountryName
     * return "" again rather than null.
     */
    public static void setCountryName(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_COUNTRY_NAME, name);
        editor.commit();
    }

    /**
     * Returns null when the key is absent; setCountryCode(context, null) removes the entry and
     * brings this back to null.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_COUNTRY_CODE, null);
    }

    public static void setCountryCode(Context context, String code) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_COUNTRY_CODE, code);
        editor.commit();
    }

    public static void setVoicemail(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_VOICEMAIL, enabled);
        editor.commit();
    }

    /**
     * Defaults to false, so the voicemail setting reads as off on a fresh install.
     */
    public static boolean isVoicemail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_VOICEMAIL, false);
    }

    public static void setWindowPopupEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_WINDOW_POPUP_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Defaults to false; the popup flags "popup_all_call" and "popup_all_unknown" are separate
     * keys and are not consulted here.
     */
    public static boolean isWindowPopupEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_WINDOW_POPUP_ENABLED, false);
    }

    /**
     * The position is stored as an int, separately from the percentage text under
     * "battery_percentage"; nothing here keeps the two in step.
     */
    public static void setBatteryPercentagePosition(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_BATTERY_PERCENTAGE_POSI, position);
        editor.commit();
    }

    public static int getBatteryPercentagePosition(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_BATTERY_PERCENTAGE_POSI, 0);
    }

    /**
     * The text is stored without any check, so a value such as "abc" is saved and returned as is;
     * any numeric parsing is left to the caller.
     */
    public static void setBatteryPercentage(Context context, String percentage) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_BATTERY_PERCENTAGE, percentage);
        editor.commit();
    }

    /**
     * Falls back to the string "10"; a caller that parses this gets 10 on a fresh install. The
     * default position index is 0, and only the caller relates an index to a percentage.
     */
    public static String getBatteryPercentage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_BATTERY_PERCENTAGE, "10");
    }

    public static void setBatteryCall(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BATTERY_CALL, enabled);
        editor.commit();
    }

    /**
     * Defaults to false; the SMS counterpart under "battery_sms" is an independent key.
     */
    public static boolean isBatteryCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BATTERY_CALL, false);
    }

    public static void setBatterySms(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BATTERY_SMS, enabled);
        editor.commit();
    }

    public static boolean isBatterySms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BATTERY_SMS, false);
    }

    public static void setNormalDialogMsg(Context context, String message) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_NORMAL_DIALOG_MSG, message);
        editor.commit();
    }

    /**
     * Returns null when absent; setNormalDialogMsg(context, null) removes the entry and brings
     * this back to null.
     */
    public static String getNormalDialogMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_NORMAL_DIALOG_MSG, null);
    }

    public static void setNormalDialog(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_NORMAL_DIALOG, show);
        editor.commit();
    }

    /**
     * Defaults to false, so the dialog flag reads as off until setNormalDialog(true) is committed.
     */
    public static boolean isNormalDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_NORMAL_DIALOG, false);
    }

    /**
     * The key is a literal that is not among the constants, and this class has no setter for it,
     * so this reads false unless other code stores a boolean under exactly "is_more_upt".
     */
    public static boolean isMoreUpt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_more_upt", false);
    }

    /**
     * Reads the literal key "is_mandetary" with getInt, falling back to 0; if other code stored a
     * boolean under that key, getInt would throw ClassCastException.
     */
    public static int getMandatory(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt("is_mandetary", 0);
    }

    public static void setForegroundNotificationOn(Context context,
                                                   boolean foreground_status) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FOREGROUND_NOTIFICATION_ON, foreground_status);
        editor.commit();
    }

    /**
     * Defaults to true, so the foreground notification reads as on until
     * setForegroundNotificationOn(false) is committed.
     */
    public static boolean isForegroundNotificationOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_FOREGROUND_NOTIFICATION_ON, true);
    }

    public static void setDisabled(Context context, boolean status) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_DISABLE, status);
        editor.commit();
    }

    /**
     * Defaults to false, so the disabled flag reads as off on a fresh install.
     */
    public static boolean isDisabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_DISABLE, false);
    }

    public static void setScheduleBlockingOn(Context context, boolean status) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_SCHEDULE_BLOCK_ON, status);
        editor.commit();
    }

    /**
     * Defaults to false; the start and end hours below are stored and read whether or not this
     * flag is on.
     */
    public static boolean isScheduleBlockingOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_SCHEDULE_BLOCK_ON, false);
    }

    /**
     * The hour is stored with no range check, and nothing here compares it with the end hour.
     */
    public static void setScheduleStartHour(Context context, int hour) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SCHEDULE_START_HOUR, hour);
        editor.commit();
    }

    public static int getScheduleStartHour(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Falls back to 22 while getScheduleEndHour falls back to 7, so with nothing stored the
        // start is larger than the end; this class does not keep start before end.
        return pref.getInt(KEY_SCHEDULE_START_HOUR, 22);
    }

    public static void setScheduleEndHour(Context context, int hour) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SCHEDULE_END_HOUR, hour);
        editor.commit();
    }

    public static int getScheduleEndHour(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Falls back to 7; any int stored by setScheduleEndHour is returned unchanged.
        return pref.getInt(KEY_SCHEDULE_END_HOUR, 7);
    }


    /**
     * Returns null when absent, and there is no setter for this key in this class.
     */
    public static String getPremium1OfferMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_PREMIUM_1_OFFER_MESSAGE, null);
    }

    /**
     * Stored as an int with no getter here; a reader must use getInt on "file_choose_position".
     */
    public static void setFileChoosePosition(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_FILE_CHOOSE_POSITION, position);
        editor.commit();
    }

    public static void setBackupFile(Context context, String backupFile) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_BACKUP_FILE, backupFile);
        editor.commit();
    }

    /**
     * Returns null when absent; setBackupFile(context, null) removes the entry, so this reads null
     * again.
     */
    public static String getBackupFile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_BACKUP_FILE, null);
    }

    /**
     * No setter exists here for "automatically_delete_log", so this stays false unless other code
     * writes that key.
     */
    public static boolean isAutomaticallyDeleteLog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTOMATICALLY_DELETE_LOG, false);
    }

    public static void setSplashScreenShow(Context context, boolean isSplashShow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_SPLASH_SCREEN_SHOW, isSplashShow);
        editor.commit();
    }

    /**
     * Defaults to true, so the splash flag reads as on until setSplashScreenShow(false) is
     * committed.
     */
    public static boolean isSplashScreenShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_SPLASH_SCREEN_SHOW, true);
    }

    /**
     * Of the three offer flags, only offer 1 has a getter in this class; each offer flag is its
     * own key, and none of them touches the "premium1_purchased" style keys.
     */
    public static void setOffer1Premium(Context context, boolean isOffer1Premium) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_OFFER1_PREMIUM, isOffer1Premium);
        editor.commit();
    }

    /**
     * Defaults to false, so offer 1 reads as not premium until setOffer1Premium(true) is
     * committed.
     */
    public static boolean isOffer1Premium(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_OFFER1_PREMIUM, false);
    }

    public static void setOffer2Premium(Context context, boolean isOffer2Premium) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_OFFER2_PREMIUM, isOffer2Premium);
        editor.commit();
    }

    public static void setOffer3Premium(Context context, boolean isOffer3Premium) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_OFFER3_PREMIUM, isOffer3Premium);
        editor.commit();
    }

    /**
     * Writes "is_offer_user_premium", which has no getter here and is independent of the numbered
     * offer flags.
     */
    public static void setOfferUserPremium(Context context, boolean isOfferUserPremium) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_OFFER_USER_PREMIUM, isOfferUserPremium);
        editor.commit();
    }

    /**
     * The date is stored as whatever text the caller passes; nothing here parses or checks its
     * format.
     */
    public static void setWordDate(Context context, String word_date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_WORD_DATE, word_date);
        editor.commit();
    }

    public static String getWordDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_WORD_DATE, null);
    }

    public static void setSeriesDate(Context context, String series_date) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SERIES_DATE, series_date);
        editor.commit();
    }

    /**
     * Returns null when absent; the series date and the word date are separate keys.
     */
    public static String getSeriesDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_SERIES_DATE, null);
    }

    /**
     * As with getAutoReplySms, the fallback resource text is looked up on each call while nothing
     * is stored.
     */
    public static String getShowRateMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_SHOW_RATE_MSG, context.getString(R.string.rate_app_desc));
    }

    public static void setShowRateDialog(Context context, boolean isNeedsToShow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SHOW_RATE_DIALOG, isNeedsToShow);
        editor.commit();
    }

    /**
     * Defaults to false; this key is separate from "rating_show" and "rating_asked".
     */
    public static boolean isShowRateDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SHOW_RATE_DIALOG, false);
    }


    /**
     * There is no setter for this key in this class, so it reads true unless other code stores
     * false under "is_ads_needs_to_show".
     */
    public static boolean isAdsNeedsToShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_ADS_NEEDS_TO_SHOW, true);
    }

    public static void setNotiId(Context context, int notiId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NOTI_ID, notiId);
        editor.commit();
    }

    /**
     * Java evaluates the default argument before getInt runs, so
     * AppUtils.timeToId(System.currentTimeMillis()) is computed on every call, even when a value
     * is stored. With nothing stored, its input changes with the clock from one call to the next.
     */
    public static int getNotiId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_NOTI_ID, AppUtils.timeToId(System.currentTimeMillis()));
    }

    /**
     * Writes "confirm_dialog"; the flag is independent of the other dialog keys.
     */
    public static void setConfirmDialog(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_CONFIRM_DIALOG, enabled);
        editor.commit();
    }

    /**
     * Defaults to true, so the confirmation dialog reads as enabled on a fresh install.
     */
    public static boolean isConfirmDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_CONFIRM_DIALOG, true);
    }

    public static void setFirstUser(Context context, boolean firstUser) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FIRST_USER, firstUser);
        editor.commit();
    }

    /**
     * Defaults to true, so this reads true on every call until setFirstUser(false) is committed.
     */
    public static boolean isFirstUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_FIRST_USER, true);
    }

    /**
     * Only a setter exists here for this key; a reader must use getBoolean on
     * "premium1_purchased".
     */
    public static void setPremium1Purchased(Context context, boolean isPurchased) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PREMIUM_1_PURCHASED, isPurchased);
        editor.commit();
    }

    // Loads the preferences but always reports true.
    public static boolean isPrefsAvailable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Writes "premium2_purchased", which has no getter in this class and is separate from the
     * offer 2 flag.
     */
    public static void setPremium2Purchased(Context context,
                                            boolean isPremium2Purchased) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PREMIUM_2_PURCHASED, isPremium2Purchased);
        editor.commit();
    }

    /**
     * Writes "premium3_purchased", which has no getter in this class and is separate from the
     * offer 3 flag.
     */
    public static void setPremium3Purchased(Context context,
                                            boolean isPremium3Purchased) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PREMIUM_3_PURCHASED, isPremium3Purchased);
        editor.commit();
    }

    public static void setWordString(Context context, String word_string) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_WORD_STRING, word_string);
        editor.commit();
    }

    /**
     * Returns null when absent; setWordString(context, null) removes the entry, and the word date
     * is kept under its own key.
     */
    public static String getWordString(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_WORD_STRING, null);
    }

    public static void setSeriesString(Context context, String series_string) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SERIES_STRING, series_string);
        editor.commit();
    }

    /**
     * Returns null when absent; the series text and the series date are separate entries.
     */
    public static String getSeriesString(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_SERIES_STRING, null);
    }

    /**
     * The tone position and the tone text under "notification_tone" are separate keys, and nothing
     * here updates one when the other changes.
     */
    public static void setNotificationTonePosition(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NOTIFICATION_TONE_POSITION, position);
        editor.commit();
    }

    public static int getNotificationTonePosition(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_NOTIFICATION_TONE_POSITION, 0);
    }

    public static void setNotificationTone(Context context, String tone) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_NOTIFICATION_TONE, tone);
        editor.commit();
    }

    /**
     * Falls back to the literal text "Default", not to null, so a caller cannot tell "never set"
     * from a stored "Default".
     */
    public static String getNotificationTone(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_NOTIFICATION_TONE, "Default");
    }

    /**
     * The fallback resource text is resolved per call while nothing is stored;
     * setAutoReplyCall(context, null) removes the entry and brings this fallback back.
     */
    public static String getAutoReplyCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_AUTO_REPLY_CALL, context.getString(R.string.auto_response_call_desc));
    }

    /**
     * Storing the reply text leaves the "is_auto_reply_call_set" flag unchanged; that flag is only
     * written by setAutoReplyCallSet.
     */
    public static void setAutoReplyCall(Context context, String text) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_AUTO_REPLY_CALL, text);
        editor.commit();
    }

    public static void setAutoReplySmsSet(Context context, boolean isSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AUTO_REPLY_SMS_SET, isSet);
        editor.commit();
    }

    /**
     * Defaults to false and is independent of the stored reply text, so it can read false while a
     * reply string is present.
     */
    public static boolean isAutoReplySmsSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTO_REPLY_SMS_SET, false);
    }

    public static void setAutoReplyCallSet(Context context, boolean isSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AUTO_REPLY_CALL_SET, isSet);
        editor.commit();
    }

    public static boolean isAutoReplyCallSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTO_REPLY_CALL_SET, false);
    }

    /**
     * The password enabled flag and the password set flag are separate keys; this class allows
     * enabled to be true while set is false.
     */
    public static void setPasswordEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_PASSWORD_ENABLED, enabled);
        editor.commit();
    }

    public static boolean isPasswordEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_PASSWORD_ENABLED, false);
    }

    public static void setPasswordSet(Context context, boolean isSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_PASSWORD_SET, isSet);
        editor.commit();
    }

    /**
     * Defaults to false; nothing here stores or checks a password value, only this flag.
     */
    public static boolean isPasswordSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_IS_PASSWORD_SET, false);
    }

    /**
     * Writes "notify_id", a different key from "noti_id", so it does not change what getNotiId
     * returns.
     */
    public static void setNotifyId(Context context, int notifyId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NOTIFY_ID, notifyId);
        editor.commit();
    }

    public static void setSpamSmsStatus(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SPAM_SMS_STATUS, enabled);
        editor.commit();
    }

    /**
     * Defaults to false, so spam SMS status reads as off on a fresh install.
     */
    public static boolean isSpamSmsStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SPAM_SMS_STATUS, false);
    }

    /**
     * The position and the pattern under "date_format" are separate keys; nothing here keeps them
     * in step.
     */
    public static void setDateFormatPosition(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_DATE_FORMAT_POSITION, position);
        editor.commit();
    }

    public static int getDateFormatPosition(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_DATE_FORMAT_POSITION, 0);
    }

    public static void setDateFormat(Context context, String date_format) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DATE_FORMAT, date_format);
        editor.commit();
    }

    /**
     * Falls back to the pattern text "MMM dd, yyyy" while getDateFormatPosition falls back to 0; a
     * stored pattern is returned as given, without checking.
     */
    public static String getDateFormat(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(KEY_DATE_FORMAT, "MMM dd, yyyy");
    }

    /**
     * Uses the literal "service_status" rather than a constant; the getter below repeats the same
     * literal, so both must stay identical or each would see a different entry.
     */
    public static void setServiceStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("service_status", status);
        editor.commit();
    }

    /**
     * Defaults to true, so the service status reads as on until setServiceStatus(false) is
     * committed.
     */
    public static boolean isServiceStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean("service_status", true);
    }

    /**
     * There is no setter here for the "interstial_show" key, so this reads true unless other code
     * stores false under that exact spelling.
     */
    public static boolean isInterstitialShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_INTERSTITIAL_SHOW, true);
    }

    public static void setBlockUnknownSms(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_UNKNOWN_SMS, enabled);
        editor.commit();
    }

    /**
     * Defaults to false; the SMS unknown flag is separate from "block_unknown_number" for calls.
     */
    public static boolean isBlockUnknownSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_UNKNOWN_SMS, false);
    }

    public static void setThemeChange(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_THEME_CHANGE, position);
        editor.commit();
    }

    /**
     * Falls back to 3, unlike most int positions in this class, which fall back to 0.
     */
    public static int getThemeChange(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getInt(KEY_THEME_CHANGE, 3);
    }

    public static void setBlockAllNumber(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_ALL_NUMBER, enabled);
        editor.commit();
    }

    /**
     * Defaults to false; storing true here does not change the unknown or private number flags.
     */
    public static boolean isBlockAllNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_ALL_NUMBER, false);
    }

    public static void setBlockUnknownNumber(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_UNKNOWN_NUMBER, enabled);
        editor.commit();
    }

    /**
     * Defaults to false, independent of both the "all" flag and the private number flag.
     */
    public static boolean isBlockUnknownNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_BLOCK_UNKNOWN_NUMBER, false);
    }

    public static void setBlockPrivateNumber(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_PRIVATE_NUMBER, enabled);
        editor.commit();
    }

    public static boolean isBlockPrivateNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true, so private numbers read as blocked on a fresh install even though
        // isBlockAllNumber reads false.
        return pref.getBoolean(KEY_BLOCK_PRIVATE_NUMBER, true);
    }

    public static void setBlockPrivateSms(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_PRIVATE_SMS, enabled);
        editor.commit();
    }

    public static boolean isBlockPrivateSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true like its call counterpart, while isBlockAllSms and isBlockUnknownSms
        // default to false.
        return pref.getBoolean(KEY_BLOCK_PRIVATE_SMS, true);
    }

    public static void setBlockAllSms(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_BLOCK_ALL_SMS, enabled);
        editor.commit();
    }

    public static boolean isBlockAllSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to false; setting it leaves the unknown and private SMS flags as they were.
        return pref.getBoolean(KEY_BLOCK_ALL_SMS, false);
    }

    public static void setShowNotification(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SHOW_NOTIFICATION, show);
        editor.commit();
    }

    public static boolean isShowNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true, while isSound and isVibration default to false, so on a fresh install
        // notifications read as on without sound or vibration.
        return pref.getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public static void setSound(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SOUND, enabled);
        editor.commit();
    }

    public static boolean isSound(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to false, independent of the notification and vibration flags.
        return pref.getBoolean(KEY_SOUND, false);
    }

    public static void setVibration(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_VIBRATION, enabled);
        editor.commit();
    }

    public static boolean isVibration(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to false; like every getter here, it opens the file again instead of sharing a
        // cached instance field.
        return pref.getBoolean(KEY_VIBRATION, false);
    }
}
