/*
 * Wraps one AppSettings so it travels as a single Serializable extra. Serializing the wrapper also
 * serializes the wrapped snapshot.
 */
package com.eltaria.blocker.pro.settings;

import java.io.Serializable;

/**
 * Carries a backup's settings to RestoreBackUpActivity as extra_item_for_restore_backup.
 */
public class SettingsProvider implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AppSettings settings;

    public SettingsProvider(AppSettings settings) {
        this.settings = settings;
    }

    public AppSettings getSettings() {
        return settings;
    }
}
