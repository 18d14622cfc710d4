/*
 * Reads the current preference values once, in the constructor, into final fields and hands them
 * out through getters, so the snapshot can be serialized and read back later. Nothing is reread
 * afterwards, so preference changes made after construction never show in an existing instance.
 * Several field and getter names differ from the preference each one holds. The constructor is the
 * record of which preference feeds which value.
 */
package com.eltaria.blocker.pro.settings;

import android.content.Context;

import com.eltaria.blocker.pro.preferences.AppPreferences;

import java.io.Serializable;

/**
 * Snapshot of the stored settings that a backup file holds and RestoreSettingsFragment shows.
 */
public class AppSettings implements Serializable {
    /**
     * Fixed version id, so stored snapshots keep deserializing as fields change. Change it only
     * when old snapshots must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private final boolean soundEnabled;
    private final boolean vibrationEnabled;
    private final boolean showNotificationEnabled;
    private final boolean blockAllEnabled;
    /**
     * Filled from AppPreferences.isBlockAllSms and returned by isBlockAllSmsEnabled.
     */
    private final boolean blockAllNumbersEnabled;
    /**
     * Filled from AppPreferences.isBlockPrivateNumber and returned by isBlockNumberEnabled.
     */
    private final boolean blockNumberEnabled;
    /**
     * Filled from AppPreferences.isBlockPrivateSms and returned by isBlockNumberSmsEnabled.
     */
    private final boolean blockAllCallsEnabled;
    private final boolean blockUnknownEnabled;
    private final boolean confirmDialogEnabled;
    private final boolean blockUnknownSms;
    private final boolean autoReplyEnabled;
    private final boolean passwordEnabled;
    private final boolean internationalCallEnabled;
    private final boolean spamSmsStatus;
    private final String dateFormat;
    private final String notificationTone;
    private final String autoResponseText;
    /**
     * Holds the stored country-code list (AppPreferences.getCountryCode) and is returned by
     * getCountryCodes.
     */
    private final String blockNumbers;
    /**
     * Holds the stored country-name list (AppPreferences.getCountryName) and is returned by
     * getCountryNames.
     */
    private final String blockAllNumbers;
    /**
     * The only value that does not come from preferences. It is kept exactly as the caller passes
     * it, null included.
     */
    private final String backupFile;

    // Reads each value from the preference that RestoreSettingsFragment.saveSettings writes back.
    public AppSettings(Context context, String backupFile) {
        soundEnabled = AppPreferences.isSound(context);
        vibrationEnabled = AppPreferences.isVibration(context);
        showNotificationEnabled = AppPreferences.isShowNotification(context);
        blockAllEnabled = AppPreferences.isBlockAllNumber(context);
        blockAllNumbersEnabled = AppPreferences.isBlockAllSms(context);
        blockNumberEnabled = AppPreferences.isBlockPrivateNumber(context);
        blockAllCallsEnabled = AppPreferences.isBlockPrivateSms(context);
        blockUnknownEnabled = AppPreferences.isBlockUnknownNumber(context);
        confirmDialogEnabled = AppPreferences.isConfirmDialog(context);
        blockUnknownSms = AppPreferences.isBlockUnknownSms(context);
        autoReplyEnabled = AppPreferences.isAutoReplyCallSet(context);
        passwordEnabled = AppPreferences.isPasswordEnabled(context);
        internationalCallEnabled = AppPreferences.isInternationBlocking(context);
        spamSmsStatus = AppPreferences.isSpamSmsStatus(context);
        dateFormat = AppPreferences.getDateFormat(context);
        notificationTone = AppPreferences.getNotificationTone(context);
        autoResponseText = AppPreferences.getAutoReplyCall(context);
        blockNumbers = AppPreferences.getCountryCode(context);
        blockAllNumbers = AppPreferences.getCountryName(context);
        // No check is made on backupFile, so the snapshot records whatever name the caller
        // supplied.
        this.backupFile = backupFile;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isShowNotificationEnabled() {
        return showNotificationEnabled;
    }

    public boolean isBlockAllEnabled() {
        return blockAllEnabled;
    }

    public boolean isBlockAllSmsEnabled() {
        return blockAllNumbersEnabled;
    }

    public boolean isBlockNumberEnabled() {
        return blockNumberEnabled;
    }

    public boolean isBlockNumberSmsEnabled() {
        return blockAllCallsEnabled;
    }

    public boolean isBlockUnknownEnabled() {
        return blockUnknownEnabled;
    }

    public boolean isConfirmDialogEnabled() {
        return confirmDialogEnabled;
    }

    public boolean isBlockUnknownSms() {
        return blockUnknownSms;
    }

    public boolean isAutoReplyEnabled() {
        return autoReplyEnabled;
    }

    public boolean isPasswordEnabled() {
        return passwordEnabled;
    }

    public boolean isInternationalCallEnabled() {
        return internationalCallEnabled;
    }

    public boolean isSpamSmsStatus() {
        return spamSmsStatus;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getNotificationTone() {
        return notificationTone;
    }

    public String getAutoResponseText() {
        return autoResponseText;
    }

    public String getCountryCodes() {
        return blockNumbers;
    }

    public String getCountryNames() {
        return blockAllNumbers;
    }

    public String getBackupFile() {
        return backupFile;
    }
}
