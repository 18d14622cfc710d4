/*
 * Shows the settings held by a backup (an AppSettings object taken from the SettingsProvider) next
 * to the values already stored in AppPreferences, and lets the user change them before restoring.
 * onActivityCreated runs initViews and then updateTheme. initViews copies the backup's switches
 * into boolean fields, draws the checkboxes, merges the country lists and binds clicks. Clicks
 * flip those fields or open child activities, whose results come back through onActivityResult.
 * saveSettings writes the fields to AppPreferences, reloads BlockerManager and starts RestoreTask,
 * which updates call and SMS blocking off the UI thread. onDestroyView dismisses the dialogs and
 * unregisters the receiver.
 */
package com.eltaria.blocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.ChooseCountryCodeActivity;
import com.eltaria.blocker.pro.activity.ChooseDateFormatActivity;
import com.eltaria.blocker.pro.activity.NotificationToneActivity;
import com.eltaria.blocker.pro.activity.PasswordActivity;
import com.eltaria.blocker.pro.activity.RestoreBackUpActivity;
import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.theme.AppSetup;
import com.eltaria.blocker.pro.theme.BlockerManager;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.settings.SettingsProvider;
import com.eltaria.blocker.pro.settings.AppSettings;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

import java.util.ArrayList;
import java.util.HashSet;

public class RestoreSettingsFragment extends Fragment {
    private View internationalCallParent;
    /**
     * Copied from the backup in initViews and written back by saveSettings; no case in
     * viewClickHandler changes it, so the backup's value passes through unchanged.
     */
    private boolean spamSmsEnabled;
    private AnimCheckBox internationalCallCheckBox;
    private RelativeLayout passwordHeaderLayout;
    private RelativeLayout titleBarView;
    private Dialog passwordDialog;
    private View fragmentView;
    private ActionBrodcastListener actionReceiver;
    private int blockMode;
    private Button restoreButton;
    private RelativeLayout rootView;
    /**
     * Static, so all instances share it. newInstance sets it and initViews reads it, so each
     * instance sees the provider from the most recent newInstance call. When it is null, initViews
     * loads nothing and leaves every checkbox undrawn.
     */
    private static SettingsProvider settingsProvider;
    private AppSettings settings;
    private TextView blockNumberText;
    private TextView blockUnknownText;
    private TextView blockAllText;
    private TextView autoResponseText;
    private TextView dateFormatText;
    private TextView showNotificationText;
    private TextView soundText;
    private TextView soundToneText;
    private TextView vibrationText;
    private TextView soundToneValueText;
    private TextView autoResponseSubText;
    private TextView internationalCallValueText;
    private TextView dateFormatValueText;
    private TextView confirmDialogText;
    /**
     * Working copies of the backup's switches. The toggle methods flip them and saveSettings
     * writes them to AppPreferences. Until saveSettings runs, the stored switches stay as they
     * were, which is what updateCurrentSettingsText shows.
     */
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean showNotificationEnabled;
    private boolean blockAllEnabled;
    private boolean blockNumberSmsEnabled;
    private boolean blockNumberEnabled;
    private boolean blockUnknownEnabled;
    private boolean confirmDialogEnabled;
    /**
     * Only the restore button sets this. The done image also calls saveSettings but leaves it
     * false, so a later revertCountryLists call still writes the saved lists back.
     */
    private boolean restoreClicked = false;
    private boolean blockUnknownSmsEnabled;
    private boolean blockAllSmsEnabled;
    private boolean autoResponseEnabled;
    private boolean passwordEnabled;
    private boolean internationalCallEnabled;
    // Set when the user picks a tone, date format or reply text here; saveSettings then keeps it.
    private boolean tonePicked;
    private boolean dateFormatPicked;
    private boolean autoResponseEdited;

    /**
     * The auto-reply dialog. showAutoResponseDialog dismisses any earlier one before it builds a
     * new one, so at most one is open, and onDestroyView dismisses it.
     */
    private Dialog dialog;
    private AnimCheckBox soundCheckBox;
    private AnimCheckBox vibrationCheckBox;
    private AnimCheckBox showNotificationCheckBox;
    private AnimCheckBox blockAllCheckBox;
    private AnimCheckBox blockNumberCheckBox;
    private AnimCheckBox blockUnknownCheckBox;
    private AnimCheckBox autoResponseCheckBox;
    private AnimCheckBox confirmDialogCheckBox;
    /**
     * Stored country lists from before the merge, kept for revertCountryLists.
     */
    private ArrayList<String> savedCountryCodes = null;
    /**
     * Stays null if the stored names were empty on every merge so far. When the stored string is
     * empty a merge does not reset it, so it keeps any earlier value. Each merge that finds a
     * stored string overwrites it, so after saveSettings merges a second time it holds the result
     * of the first merge.
     */
    private ArrayList<String> savedCountryNames = null;

    /**
     * Only the position goes into the arguments bundle. The provider is kept in the static field
     * rather than in the bundle.
     */
    public static RestoreSettingsFragment newInstance(int position, SettingsProvider provider) {
        RestoreSettingsFragment f = new RestoreSettingsFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        settingsProvider = provider;
        f.setArguments(b);
        return f;
    }


    /**
     * Set in onAttach and cleared in onDestroyView. RestoreTask.onPostExecute checks it for null
     * before it touches the UI.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.restore_settings_layout, container, false);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs first because updateTheme uses restoreButton, which initViews looks up.
        // The views are found through the activity, so this has to wait until the fragment's view
        // is in the activity's hierarchy.
        initViews();
        updateTheme();
    }

    /**
     * Looks up the root and title bar views on the first call and reuses them afterwards.
     * ActionBrodcastListener calls this again when the theme broadcast arrives, and it recolours
     * the restore button too.
     */
    private void updateTheme() {
        if (rootView == null) {
            rootView = (RelativeLayout) getActivity().findViewById(R.id.rootview);
        }
        if (titleBarView == null) {
            titleBarView = (RelativeLayout) getActivity().findViewById(R.id.title_bar_view);
        }

        titleBarView.setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(activity, -1));
        rootView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor(activity, -1));
        restoreButton.setBackgroundDrawable(ThemeManager.getInstance().getRestoreButtonDrawable(activity, -1));
        restoreButton.setTextAppearance(activity, ThemeManager.getInstance().getButtonTextAppearance(activity, -1));
    }

    private void initViews() {
        // Registered on the activity, and onDestroyView unregisters it there. The filter also
        // takes the settings update action that RestoreTask sends, but onReceive acts only on the
        // theme action.
        actionReceiver = new ActionBrodcastListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("callblocker.intent.action.UPDATE_BACKGROUND_THEME");
        filter.addAction("callblocker.intent.action.settings.update");
        getActivity().registerReceiver(actionReceiver, filter);
        internationalCallValueText = (TextView) getActivity().findViewById(R.id.internation_call_value_textview);
        internationalCallParent = getActivity().findViewById(R.id.internation_call_parent);
        confirmDialogCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.confirm_dialog_cb_imageview);
        blockNumberText = (TextView) getActivity().findViewById(R.id.current_settings_block_number_textview);
        blockUnknownText = (TextView) getActivity().findViewById(R.id.current_settings_block_unknown_textview);
        blockAllText = (TextView) getActivity().findViewById(R.id.current_settings_block_allnumber_textview);
        autoResponseText = (TextView) getActivity().findViewById(R.id.current_settings_auto_response_call_textview);
        dateFormatText = (TextView) getActivity().findViewById(R.id.current_settings_date_format_textview);
        showNotificationText = (TextView) getActivity().findViewById(R.id.current_settings_show_notification_textview);
        soundText = (TextView) getActivity().findViewById(R.id.current_settings_sound_textview_textview);
        soundToneText = (TextView) getActivity().findViewById(R.id.current_settings_sound_tone_value_textview);
        vibrationText = (TextView) getActivity().findViewById(R.id.current_settings_vibration_textview_textview);
        confirmDialogText = (TextView) getActivity().findViewById(R.id.current_confirm_dialog_textview);
        restoreButton = (Button) getActivity().findViewById(R.id.restore_add_button);
        passwordHeaderLayout = (RelativeLayout) getActivity().findViewById(R.id.password_header_layout);
        autoResponseCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.auto_response_call_cb_imageview);
        autoResponseSubText = (TextView) getActivity().findViewById(R.id.auto_response_call_sub_textview);
        soundToneValueText = (TextView) getActivity().findViewById(R.id.sound_tone_value_textview);
        dateFormatValueText = (TextView) getActivity().findViewById(R.id.date_format_value_textview);
        soundCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.sound_cb_imageview);
        vibrationCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.vibration_cb_imageview);
        showNotificationCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.show_notification_cb_imageview);
        blockAllCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.block_allnumber_cb_imageview);
        blockNumberCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.block_number_cb_imageview);
        blockUnknownCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.block_unknown_cb_imageview);
        internationalCallCheckBox = (AnimCheckBox) getActivity().findViewById(R.id.internation_call_cb_imageview);
        // Without a provider, only the restore button listener and the row clicks get set up.
        if (settingsProvider != null) {
            settings = settingsProvider.getSettings();
            // When the provider returns null settings the fields keep their current values (false
            // on first use), yet the update calls below still run and draw unchecked boxes.
            if (settings != null) {
                soundEnabled = settings.isSoundEnabled();
                vibrationEnabled = settings.isVibrationEnabled();
                showNotificationEnabled = settings.isShowNotificationEnabled();
                blockAllEnabled = settings.isBlockAllEnabled();
                blockAllSmsEnabled = settings.isBlockAllSmsEnabled();
                blockNumberEnabled = settings.isBlockNumberEnabled();
                blockNumberSmsEnabled = settings.isBlockNumberSmsEnabled();
                blockUnknownEnabled = settings.isBlockUnknownEnabled();
                confirmDialogEnabled = settings.isConfirmDialogEnabled();
                blockUnknownSmsEnabled = settings.isBlockUnknownSms();
                autoResponseEnabled = settings.isAutoReplyEnabled();
                passwordEnabled = settings.isPasswordEnabled();
                internationalCallEnabled = settings.isInternationalCallEnabled();
                spamSmsEnabled = settings.isSpamSmsStatus();
            }

            // Draws each checkbox from its field, so the screen opens showing the backup's
            // choices.
            updateSoundCheckBox();
            updateVibrationCheckBox();
            updateShowNotificationCheckBox();
            updateBlockAllCheckBox();
            updateBlockNumberCheckBox();
            updateBlockUnknownCheckBox();
            updateConfirmDialogCheckBox();
            updateDateAndSoundTone();
            updateAutoResponseText();
            updateAutoResponseCheckBox();
            // Shows the stored values beside the backup's values so the two can be compared.
            updateCurrentSettingsText();
            // When isPrefsAvailable is false the international row is hidden and no merge happens.
            // In viewClickHandler the same check sends the gated rows to showPremiumRequired.
            if (AppPreferences.isPrefsAvailable(activity)) {
                internationalCallParent.setVisibility(View.VISIBLE);
                updateInternationalCallCheckBox();
                // Merging here writes the combined lists to preferences as soon as the screen
                // opens, before any save. The lists read before the merge stay in the fields for
                // revertCountryLists.
                mergeCountryLists();
                // The stored names are shown with '#' replaced by ','. For example, "A#B" is shown
                // as "A,B". An empty value and the literal string "null" both show as blank.
                if (!TextUtils.isEmpty(AppPreferences.getCountryName(activity)) && !AppPreferences.getCountryName(activity).equals("null")) {
                    internationalCallValueText.setText(AppPreferences.getCountryName(activity).replace("#", ","));
                } else {
                    internationalCallValueText.setText("");
                }
            } else {
                internationalCallParent.setVisibility(View.GONE);
            }
        }
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before saving so that revertCountryLists leaves the merged lists in place and does
                // not write the pre-merge ones back.
                restoreClicked = true;
                saveSettings();
            }
        });
        bindClicks();
    }

    /**
     * Routes a click on the view with this id to viewClickHandler. Every id passed in must exist
     * in the activity's current layout.
     */
    private void bindClick(int id) {
        getActivity().findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClickHandler(v);
            }
        });
    }

    /**
     * Binds every clickable row, icon and checkbox that viewClickHandler switches on.
     */
    private void bindClicks() {
        bindClick(R.id.date_format_layout);
        bindClick(R.id.share_header_layout);
        bindClick(R.id.review_header_layout);
        bindClick(R.id.more_header_layout);
        bindClick(R.id.block_unknown_layout);
        bindClick(R.id.block_number_layout);
        bindClick(R.id.block_allnumber_layout);
        bindClick(R.id.show_notification_layout);
        bindClick(R.id.vibration_layout);
        bindClick(R.id.sound_layout);
        bindClick(R.id.done_imageview);
        bindClick(R.id.password_header_layout);
        bindClick(R.id.auto_response_call_layout);
        bindClick(R.id.auto_response_call_icon_imageview);
        bindClick(R.id.auto_response_call_textview);
        bindClick(R.id.auto_response_call_sub_textview);
        bindClick(R.id.auto_response_call_cb_imageview);
        bindClick(R.id.sound_tone_layout);
        bindClick(R.id.backup_restore_layout);
        bindClick(R.id.confirm_dialog_layout);
        bindClick(R.id.internation_call_cb_imageview);
        bindClick(R.id.internation_call_layout);
    }

    /**
     * Reads the stored preferences rather than the backup. String concatenation turns each boolean
     * into "true" or "false" after the prefix, so a stored sound setting that is on shows the
     * prefix followed by true.
     */
    private void updateCurrentSettingsText() {
        String prefix = getString(R.string.current_settings) + " ";
        blockNumberText.setText(prefix + AppPreferences.isBlockPrivateNumber(activity));
        blockUnknownText.setText(prefix + AppPreferences.isBlockUnknownNumber(activity));
        blockAllText.setText(prefix + AppPreferences.isBlockAllNumber(activity));
        autoResponseText.setText(prefix + AppPreferences.isAutoReplyCallSet(activity));
        dateFormatText.setText(prefix + AppPreferences.getDateFormat(activity));
        showNotificationText.setText(prefix + AppPreferences.isShowNotification(activity));
        soundText.setText(prefix + AppPreferences.isSound(activity));
        // The stored tone is turned into a display title by AppUtils.getToneTitle.
        soundToneText.setText(prefix + AppUtils.getToneTitle(activity, AppPreferences.getNotificationTone(activity)));
        vibrationText.setText(prefix + AppPreferences.isVibration(activity));
        confirmDialogText.setText(prefix + AppPreferences.isConfirmDialog(activity));
    }

    /**
     * An empty date format or tone in the backup leaves its text view as it already was.
     */
    private void updateDateAndSoundTone() {
        if (settings != null) {
            if (!TextUtils.isEmpty(settings.getDateFormat())) {
                dateFormatValueText.setText(settings.getDateFormat());
            }
            if (!TextUtils.isEmpty(settings.getNotificationTone())) {
                soundToneValueText.setText(AppUtils.getToneTitle(activity, settings.getNotificationTone()));
            }
        }

    }

    /**
     * Falls back to the default description when there are no settings or the backup's text is
     * empty.
     */
    private void updateAutoResponseText() {
        String value = settings != null ? settings.getAutoResponseText() : null;
        if (!TextUtils.isEmpty(value)) {
            autoResponseSubText.setText(value);
        } else {
            autoResponseSubText.setText(activity.getString(R.string.auto_response_call_desc));
        }
    }

    /**
     * Tries the store app's scheme first. If no app handles it, startActivity throws
     * ActivityNotFoundException and the same search opens as a web page.
     */
    private void openDeveloperPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                    ".google.com/store/apps/developer?id=SampleStudio&hl=en"));
            startActivity(intent);
        }
    }

    /**
     * Uses the same fallback as openDeveloperPage, opening this package's listing in the store app
     * or else on the web.
     */
    private void openAppPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google" +
                    ".com/store/apps/details?id=" + activity.getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Sends plain text through a chooser, so the user picks the receiving app.
     */
    private void shareText(String subject, String body) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Only RESULT_OK is handled; a cancelled child activity changes nothing here. Request codes
     * map as follows: 105 is the date format, 501 and 503 are password setup, 504 is the tone and
     * 706 is the country picker. The child activity stores its choice, and this method reads it
     * back from AppPreferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (105 == requestCode) {
                // Marks the date format as chosen here, so saveSettings will not overwrite it with
                // the backup's format.
                dateFormatPicked = true;
                dateFormatValueText.setText(AppPreferences.getDateFormat(activity));
            } else if (501 == requestCode) {
                // The password flag is written straight away rather than being left for
                // saveSettings.
                AppUtils.showToast(activity, getString(R.string.password_enabled));
                AppPreferences.setPasswordSet(activity, true);
            } else if (503 == requestCode) {
                AppUtils.showToast(activity, getString(R.string.password_change));
                AppPreferences.setPasswordSet(activity, true);
            } else if (504 == requestCode) {
                tonePicked = true;
                soundToneValueText.setText(AppUtils.getToneTitle(activity, AppPreferences.getNotificationTone(activity)));
            } else if (706 == requestCode) {
                // With no country names stored, the international switch is turned off and written
                // at once. Otherwise it is only turned on in the field, and saveSettings writes
                // it.
                if (TextUtils.isEmpty(AppPreferences.getCountryName(activity))) {
                    internationalCallEnabled = false;
                    AppPreferences.setInternationBlocking(activity, internationalCallEnabled);
                } else {
                    internationalCallEnabled = true;
                    updateInternationalCallCheckBox();
                }
                if (!TextUtils.isEmpty(AppPreferences.getCountryName(activity))) {
                    internationalCallValueText.setText(AppPreferences.getCountryName(activity).replace("#", ","));
                } else {
                    internationalCallValueText.setText("");
                }
                // Redraws the box in both branches; the else branch above has already drawn it
                // once.
                updateInternationalCallCheckBox();
            }
        }
    }

    /**
     * Dispatches every bound click by view id. Several ids share a case, so the whole auto-reply
     * row, its icon and its texts all open the same dialog.
     */
    public void viewClickHandler(View v) {
        switch (v.getId()) {
            case R.id.done_imageview:
                saveSettings();
                break;
            case R.id.date_format_layout:
                // intent is declared in this case but the switch is one scope, so the later cases
                // reuse the variable and assign it before each use.
                Intent intent = new Intent(activity, ChooseDateFormatActivity.class);
                startActivityForResult(intent, 105);
                break;
            case R.id.block_number_layout:
                // Flips the field and redraws its box; nothing is stored until saveSettings runs.
                toggleBlockNumber();
                animateToggle(R.id.block_number_cb_imageview);
                blockMode = 1;
                break;
            case R.id.block_unknown_layout:
                toggleBlockUnknown();
                animateToggle(R.id.block_unknown_cb_imageview);
                blockMode = 2;
                break;
            case R.id.block_allnumber_layout:
                toggleBlockAll();
                animateToggle(R.id.block_allnumber_cb_imageview);
                blockMode = 3;
                break;
            case R.id.auto_response_call_layout:
            case R.id.auto_response_call_icon_imageview:
            case R.id.auto_response_call_textview:
            case R.id.auto_response_call_sub_textview:
                // Passes isOkOnly false and isCallReply true, so both buttons show and the call
                // reply text is the one edited.
                showAutoResponseDialog(getString(R.string.auto_response_call),
                        getString(R.string.auto_response_call_desc),
                        getString(R.string.ok),
                        getString(R.string.cancel), false, true);
                break;
            case R.id.auto_response_call_cb_imageview:
                // Tapping the checkbox itself toggles auto-reply, while tapping the rest of the
                // row edits the text.
                if (AppPreferences.isPrefsAvailable(activity)) {
                    toggleAutoResponse();
                    animateToggle(R.id.auto_response_call_cb_imageview);
                } else {
                    AppUtils.showPremiumRequired(activity);
                }
                break;
            case R.id.show_notification_layout:
                toggleShowNotification();
                animateToggle(R.id.show_notification_cb_imageview);
                break;
            case R.id.sound_layout:
                toggleSound();
                animateToggle(R.id.sound_cb_imageview);
                break;
            case R.id.sound_tone_layout:
                startActivityForResult(new Intent(activity, NotificationToneActivity.class), 504);
                break;
            case R.id.vibration_layout:
                toggleVibration();
                animateToggle(R.id.vibration_cb_imageview);
                break;
            case R.id.confirm_dialog_layout:
                toggleConfirmDialog();
                animateToggle(R.id.confirm_dialog_cb_imageview);
                break;
            case R.id.internation_call_cb_imageview:
                if (AppPreferences.isPrefsAvailable(activity)) {
                    // With no stored country code the checkbox opens the picker first instead of
                    // toggling. The 706 result then turns the switch on if any names came back.
                    if (TextUtils.isEmpty(AppPreferences.getCountryCode(activity))) {
                        intent = new Intent(activity, ChooseCountryCodeActivity.class);
                        startActivityForResult(intent, 706);
                    } else {
                        toggleInternationalCall();
                        animateToggle(R.id.internation_call_cb_imageview);
                    }
                } else {
                    AppUtils.showPremiumRequired(activity);
                }
                break;
            // Tapping the row always opens the picker, even when codes are already stored.
            case R.id.internation_call_layout:
                if (AppPreferences.isPrefsAvailable(activity)) {
                    intent = new Intent(activity, ChooseCountryCodeActivity.class);
                    startActivityForResult(intent, 706);
                } else {
                    AppUtils.showPremiumRequired(activity);
                }
                break;
            case R.id.backup_restore_layout:
                if (AppPreferences.isPrefsAvailable(activity)) {
                    intent = new Intent(activity, RestoreBackUpActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showPremiumRequired(activity);
                }
                break;
            case R.id.password_header_layout:
                if (AppPreferences.isPrefsAvailable(activity)) {
                    showPasswordDialog(getString(R.string.password_protection),
                            null,
                            getString(R.string.ok),
                            getString(R.string.cancel), false);
                } else {
                    AppUtils.showPremiumRequired(activity);
                }
                break;
            case R.id.share_header_layout:
                shareText(getString(R.string.share_subject), CallBlockerApplication.getPlayStoreUrl());
                break;
            case R.id.more_header_layout:
                openDeveloperPage();
                break;
            case R.id.review_header_layout:
                openAppPage();
                break;
        }
    }

    /**
     * Changes only the field; saveSettings writes it when the settings are present.
     */
    private void toggleInternationalCall() {
        internationalCallEnabled = !internationalCallEnabled;
        updateInternationalCallCheckBox();
    }

    private void updateInternationalCallCheckBox() {
        if (internationalCallEnabled) {
            internationalCallCheckBox.setChecked(true, true);
        } else {
            internationalCallCheckBox.setChecked(false, true);
        }
    }

    /**
     * Fills the box from the stored call reply when isCallReply is true. The only call, in
     * viewClickHandler, passes true.
     */
    private void showAutoResponseDialog(String title, String message, String okText, String cancelText, boolean isOkOnly, final boolean isCallReply) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.autoreply_dialog_view, null);
        final RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentView = dialogView.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeManager.getInstance().getDialogBackground(activity, -1));
        final Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(activity, -1));
        okButton.setTextAppearance(activity, ThemeManager.getInstance().getButtonTextAppearance(activity, -1));
        cancelButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(activity, -1));
        cancelButton.setTextAppearance(activity, ThemeManager.getInstance().getButtonTextAppearance(activity, -1));
        TextView titleText = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageText = (TextView) dialogView.findViewById(R.id.message_textview);
        final EditText valueEditText = (EditText) dialogView.findViewById(R.id.number_edittext);
        // Replaces any open dialog, so the field always refers to the dialog that the buttons
        // below dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The translucent, untitled theme lets the inflated layout draw its own title bar and
        // background.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        // Touches outside the dialog do not close it; the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        titleText.setText(title);
        messageText.setText(message);
        if (isCallReply) {
            valueEditText.setText(AppPreferences.getAutoReplyCall(activity));
        } else {
            valueEditText.setText(AppPreferences.getAutoReplySms(activity));
        }
        if (isOkOnly) {
            okButton.setText(okText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
            cancelButton.setText(cancelText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed, and an empty result stores the default description. The
                // reply is written to AppPreferences at once, and autoResponseEdited stops
                // saveSettings from replacing it with the backup's text.
                String value = valueEditText.getText().toString().trim();
                if (isCallReply) {
                    if (!TextUtils.isEmpty(value)) {
                        AppPreferences.setAutoReplyCall(activity, value);
                    } else {
                        AppPreferences.setAutoReplyCall(activity, activity.getString(R.string.auto_response_call_desc));
                    }
                    autoResponseEdited = true;
                    autoResponseSubText.setText(AppPreferences.getAutoReplyCall(activity));
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }
        );
        dialog.show();


    }

    private void animateToggle(int viewId) {

    }

    /**
     * Writes every working field to AppPreferences, and both the restore button and the done image
     * call it. The writes come before BlockerManager.loadSettings so that it reads the new values.
     * RestoreTask then updates the blocking state in the background.
     */
    private void saveSettings() {
        AppPreferences.setBlockUnknownNumber(activity, blockUnknownEnabled);
        AppPreferences.setSound(activity, soundEnabled);
        AppPreferences.setVibration(activity, vibrationEnabled);
        AppPreferences.setShowNotification(activity, showNotificationEnabled);
        AppPreferences.setBlockAllSms(activity, blockAllSmsEnabled);
        AppPreferences.setBlockAllNumber(activity, blockAllEnabled);
        AppPreferences.setBlockPrivateSms(activity, blockNumberSmsEnabled);
        AppPreferences.setBlockPrivateNumber(activity, blockNumberEnabled);
        AppPreferences.setBlockUnknownSms(activity, blockUnknownSmsEnabled);
        AppPreferences.setPasswordEnabled(activity, passwordEnabled);
        AppPreferences.setAutoReplyCallSet(activity, autoResponseEnabled);
        AppPreferences.setSpamSmsStatus(activity, spamSmsEnabled);
        AppPreferences.setConfirmDialog(activity, confirmDialogEnabled);
        // The backup file, tone, date format, reply text, international switch and country lists
        // are written only when the backup settings exist.
        if (settings != null) {
            AppPreferences.setBackupFile(activity, settings.getBackupFile());
            // The tone title is stored lower-cased with spaces turned into underscores. For
            // example, "Soft Bell" becomes "soft_bell". A tone, date format or reply text the user
            // picked here is already stored and kept; an empty one leaves the stored value.
            if (!tonePicked && !TextUtils.isEmpty(settings.getNotificationTone())) {
                AppPreferences.setNotificationTone(activity, settings.getNotificationTone().toLowerCase().replace(" ", "_"));
            }
            if (!dateFormatPicked && !TextUtils.isEmpty(settings.getDateFormat())) {
                AppPreferences.setDateFormat(activity, settings.getDateFormat());
            }
            if (!autoResponseEdited && !TextUtils.isEmpty(settings.getAutoResponseText())) {
                AppPreferences.setAutoReplyCall(activity, settings.getAutoResponseText());
            }
            // Merging a second time also resets savedCountryCodes and savedCountryNames to the
            // stored lists, which by now already include the first merge.
            AppPreferences.setInternationBlocking(activity, internationalCallEnabled);
            // Merging again adds no duplicates because mergeCountryLists removes them.
            mergeCountryLists();
        }
        BlockerManager.getInstance().loadSettings(activity);
        new RestoreTask().execute();
    }

    // Puts the lists saved in mergeCountryLists back when the restore was not confirmed.
    public void revertCountryLists() {
        if (AppPreferences.isPrefsAvailable(activity)) {
            if (!restoreClicked) {
                AppPreferences.setCountryCode(activity, AppUtils.joinList(savedCountryCodes));
                AppPreferences.setCountryName(activity, AppUtils.joinList(savedCountryNames));
            }
        }
    }

    // Adds the backup's lists to the stored ones, dropping duplicates.
    private void mergeCountryLists() {
        // The locals countryCodes and countryNames become the merged lists. The fields
        // savedCountryCodes and savedCountryNames get their own parse of the stored strings, so
        // they hold the lists as they were before the backup entries are added.
        // revertCountryLists writes those back.
        ArrayList<String> countryCodes = null;
        // Two separate parses are made so the merged lists and the saved copies are different
        // objects, and adding to one leaves the other as it was.
        ArrayList<String> countryNames = null;
        String storedCountryCodes = AppPreferences.getCountryCode(activity);
        String storedCountryNames = AppPreferences.getCountryName(activity);
        if (!TextUtils.isEmpty(storedCountryCodes)) {
            countryCodes = AppUtils.parseList(storedCountryCodes);
            this.savedCountryCodes = AppUtils.parseList(storedCountryCodes);
        }
        if (!TextUtils.isEmpty(storedCountryNames)) {
            countryNames = AppUtils.parseList(storedCountryNames);
            this.savedCountryNames = AppUtils.parseList(storedCountryNames);
        }
        // Without settings only the stored lists are kept.
        if (settings != null && !TextUtils.isEmpty(settings.getCountryCodes())) {
            if (countryCodes == null) {
                countryCodes = new ArrayList<>();
            }
            countryCodes.addAll(AppUtils.parseList(settings.getCountryCodes()));
        }
        if (settings != null && !TextUtils.isEmpty(settings.getCountryNames())) {
            if (countryNames == null) {
                countryNames = new ArrayList<>();
            }
            countryNames.addAll(AppUtils.parseList(settings.getCountryNames()));
        }
        // Duplicates are dropped by passing the list through a HashSet, so the order becomes the
        // set's iteration order. For example, stored codes [1, 44] plus backup codes [44, 91] give
        // [1, 44, 44, 91], which becomes {1, 44, 91} in hash order. Codes and names are
        // deduplicated and reordered on their own.
        if (countryCodes != null) {
            HashSet<String> listToSet = new HashSet<String>();
            listToSet.addAll(countryCodes);
            countryCodes.clear();
            countryCodes.addAll(listToSet);
            // Nothing is written when neither the stored value nor the backup has any codes.
            AppPreferences.setCountryCode(activity, AppUtils.joinList(countryCodes));
        }
        if (countryNames != null) {
            HashSet<String> listToSet = new HashSet<>();
            listToSet.addAll(countryNames);
            countryNames.clear();
            countryNames.addAll(listToSet);
            AppPreferences.setCountryName(activity, AppUtils.joinList(countryNames));
        }
    }

    /**
     * Each toggle method flips its working field and then calls the matching update method to
     * redraw the box.
     */
    private void toggleBlockUnknown() {
        blockUnknownEnabled = !blockUnknownEnabled;
        updateBlockUnknownCheckBox();
    }

    /**
     * Each update method only mirrors its field into its checkbox. initViews calls them to show
     * the backup's values, and the toggles call them after each flip.
     */
    private void updateBlockUnknownCheckBox() {
        if (blockUnknownEnabled) {
            blockUnknownCheckBox.setChecked(true, true);
        } else {
            blockUnknownCheckBox.setChecked(false, true);
        }
    }

    private void toggleConfirmDialog() {
        confirmDialogEnabled = !confirmDialogEnabled;
        updateConfirmDialogCheckBox();
    }

    private void updateConfirmDialogCheckBox() {
        if (confirmDialogEnabled) {
            confirmDialogCheckBox.setChecked(true, true);
        } else {
            confirmDialogCheckBox.setChecked(false, true);
        }
    }

    private void toggleSound() {
        soundEnabled = !soundEnabled;
        updateSoundCheckBox();
    }

    private void toggleVibration() {
        vibrationEnabled = !vibrationEnabled;
        updateVibrationCheckBox();
    }

    private void toggleAutoResponse() {
        autoResponseEnabled = !autoResponseEnabled;
        updateAutoResponseCheckBox();
    }

    private void updateAutoResponseCheckBox() {
        if (autoResponseEnabled) {
            autoResponseCheckBox.setChecked(true, true);
        } else {
            autoResponseCheckBox.setChecked(false, true);
        }
    }

    private void updateSoundCheckBox() {
        if (soundEnabled) {
            soundCheckBox.setChecked(true, true);
        } else {
            soundCheckBox.setChecked(false, true);
        }
    }

    private void updateVibrationCheckBox() {
        if (vibrationEnabled) {
            vibrationCheckBox.setChecked(true, true);
        } else {
            vibrationCheckBox.setChecked(false, true);
        }
    }

    private void toggleShowNotification() {
        showNotificationEnabled = !showNotificationEnabled;
        updateShowNotificationCheckBox();
    }

    private void updateShowNotificationCheckBox() {
        if (showNotificationEnabled) {
            showNotificationCheckBox.setChecked(true, true);
        } else {
            showNotificationCheckBox.setChecked(false, true);
        }
    }

    private void toggleBlockAll() {
        blockAllEnabled = !blockAllEnabled;
        updateBlockAllCheckBox();
    }

    private void updateBlockAllCheckBox() {
        if (blockAllEnabled) {
            blockAllCheckBox.setChecked(true, true);
        } else {
            blockAllCheckBox.setChecked(false, true);
        }
    }

    private void toggleBlockNumber() {
        blockNumberEnabled = !blockNumberEnabled;
        updateBlockNumberCheckBox();
    }

    private void updateBlockNumberCheckBox() {
        if (blockNumberEnabled) {
            blockNumberCheckBox.setChecked(true, true);
        } else {
            blockNumberCheckBox.setChecked(false, true);
        }
    }

    /**
     * Offers two options, choose or change, and each one closes this dialog and opens
     * PasswordActivity for a result. Only the title argument is shown in the dialog.
     */
    private void showPasswordDialog(String title, String message, String okText, String cancelText, boolean doneOnly) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.password_custom_dialog, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentView = dialogView.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeManager.getInstance().getDialogBackground(activity, -1));
        TextView titleTv = (TextView) dialogView.findViewById(R.id.title_textview);
        LinearLayout choosePassword = (LinearLayout) dialogView.findViewById(R.id.choose_password_layout);
        LinearLayout changePassword = (LinearLayout) dialogView.findViewById(R.id.change_password_layout);
        // Dismisses any earlier password dialog first, so the field always points to the one the
        // listeners close.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        passwordDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        passwordDialog.setContentView(dialogView);
        passwordDialog.setCanceledOnTouchOutside(false);
        titleTv.setText(title);
        choosePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                final Intent picker = new Intent(activity, PasswordActivity.class);
                // ENABLE_PINLOCK with request 501 is the choose path and CHANGE_PIN with 503 the
                // change path. On RESULT_OK, both mark the password as set.
                picker.putExtra("type", AppLock.ENABLE_PINLOCK);
                startActivityForResult(picker, 501);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                final Intent picker = new Intent(activity, PasswordActivity.class);
                picker.putExtra("type", AppLock.CHANGE_PIN);
                startActivityForResult(picker, 503);
            }
        });
        passwordDialog.show();
    }


    /**
     * Cleanup runs only while activity is still set. Clearing activity makes a RestoreTask that
     * finishes later skip its UI work.
     */
    @Override
    public void onDestroyView() {
        if (activity != null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (passwordDialog != null) {
                passwordDialog.dismiss();
                passwordDialog = null;
            }
            if (actionReceiver != null) {
                // Matches the registerReceiver call in initViews and nulls the field.
                activity.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            autoResponseCheckBox = null;
            vibrationCheckBox = null;
            showNotificationCheckBox = null;
            blockAllCheckBox = null;
            blockNumberCheckBox = null;
            activity = null;
            super.onDestroyView();
        }
    }

    /**
     * An inner class, so it reads the fragment's working fields directly. saveSettings starts it
     * after the preferences are written.
     */
    public class RestoreTask extends AsyncTask<Void, Void, Boolean> {
        // Taken on the UI thread when the task is made, since onDestroyView may clear activity
        // while doInBackground runs.
        private final Context context = activity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator is hidden only in onPostExecute, and only while activity is
            // still set.
            AppUtils.showProgress(activity, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Call blocking ends up on when blockNumberEnabled or blockAllEnabled is true, and
                // off only when both are false. For example, with number on and all off, the first
                // check enables it and the second check skips its call because number is on. With
                // both off, false is passed twice.
                if (blockNumberEnabled) {
                    BackupOperations.updateCallBlocking(context, blockNumberEnabled);
                } else {
                    if (!blockAllEnabled) {
                        BackupOperations.updateCallBlocking(context, false);
                    }
                }
                if (blockAllEnabled) {
                    BackupOperations.updateCallBlocking(context, blockAllEnabled);
                } else {
                    if (!blockNumberEnabled) {
                        BackupOperations.updateCallBlocking(context, false);
                    }
                }
                // Same rule for the SMS switch: on if blockNumberSmsEnabled or
                // blockAllSmsEnabled is set, off only when both are false.
                if (blockNumberSmsEnabled) {
                    BackupOperations.updateSmsBlocking(context, blockNumberSmsEnabled);
                } else {
                    if (!blockAllSmsEnabled) {
                        BackupOperations.updateSmsBlocking(context, false);
                    }
                }
                if (blockAllSmsEnabled) {
                    BackupOperations.updateSmsBlocking(context, blockAllSmsEnabled);
                } else {
                    if (!blockNumberSmsEnabled) {
                        BackupOperations.updateSmsBlocking(context, false);
                    }
                }

            } catch (Exception error) {
                error.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After onDestroyView has cleared activity, the setup, the progress hiding, the
            // broadcast and the toast are all skipped.
            if (activity != null) {
                AppSetup.getInstance().initialize(activity);
                super.onPostExecute(result);
                AppUtils.hideProgress();
                // Announces the new settings. This fragment's own receiver receives it but takes
                // no action on it.
                getActivity().sendBroadcast(new Intent("callblocker.intent.action.settings.update"));
                AppUtils.showToast(activity, getString(result ? R.string.restore_success_message : R.string.error));
            }
        }
    }

    /**
     * Acts only on the theme broadcast, re-colouring the screen through updateTheme.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("callblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                updateTheme();
            }
        }
    }
}
