/*
 * Settings screen for the call and SMS blocker. It loads each option from AppPreferences into a
 * working boolean and a matching *Original snapshot, lets taps flip the working values and redraw
 * their AnimCheckBox views, and on save writes them all back. viewClickHandler routes each
 * registered tap to a toggle, a sub-screen or a dialog, and hasUnsavedChanges compares working
 * values with snapshots to decide whether leaving asks to save. saveSettings stores the flags,
 * reloads BlockerManager and runs SaveSettingsTask, whose completion broadcasts settings.update;
 * this screen's own receiver answers that by rerunning initViews, which takes a fresh snapshot. A
 * few options are written to preferences at once instead of waiting for save: splash, foreground
 * notification, schedule off, popup off when no sub-option remains, and international off with no
 * country.
 */
package com.eltaria.blocker.pro.activity;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.AdPrefs;
import com.eltaria.blocker.pro.CallBlockageService;
import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.lib.ExpandAnimator;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.AppSetup;
import com.eltaria.blocker.pro.theme.BlockerManager;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

/**
 * Views, flags and dialogs are all fields, so the many small toggle and update methods reach them
 * without arguments and onDestroy can release them in one place.
 */
public class SettingsActivity extends Activity {

	/**
	 * Set to 1, 2 or 3 when the block-number, block-unknown or block-all row is tapped, recording
	 * which of the three was tapped last.
	 */
	private int blockMode;
	/**
	 * The activity itself, set first in onCreate and used as the Context everywhere. onDestroy
	 * clears it, and SaveSettingsTask checks it for null before touching the screen.
	 */
	private Context hostContext;
	/**
	 * Each dialog field holds the dialog currently shown by its method, so opening it again
	 * dismisses the old one first and onDestroy can dismiss whatever is still open.
	 */
	private Dialog restoreBackupDialog;
	private RelativeLayout titleBarView;
	private RelativeLayout passwordLayout;
	private RelativeLayout moreOptionLayout;
	/**
	 * Value labels beside their rows: filled by updateValueTexts and refreshed again by
	 * onActivityResult when the matching chooser screen returns RESULT_OK.
	 */
	private TextView soundToneValue;
	private TextView dateFormatValue;
	private TextView batteryChooseValue;
	private TextView internationalCallValue;
	/**
	 * Found in initViews and coloured in applyThemeColors, so initViews must have run before the
	 * theme is applied.
	 */
	private FloatingActionButton doneButton;
	private TextView autoResponseSubText;
	private Dialog autoResponseDialog;
    private Dialog passwordDialog;
    
	/**
	 * Non-null exactly while registered. initViews checks it so the receiver is registered only
	 * once across reruns, and onDestroy uses it to unregister.
	 */
	private ActionBrodcastListener actionReceiver;
	/**
	 * Working values: loaded from preferences in initViews, flipped by the toggle methods, and
	 * written back only by saveSettings unless a method notes otherwise.
	 */
	private boolean blockAllNumber;
	private boolean autoResponseSms;
	private boolean autoResponseCall;
	private boolean vibration;
	private boolean sound;
	private boolean blockUnknown;
	private boolean blockNumber;
	private boolean blockNumberSms;
	private boolean blockAllSms;
	private boolean showNotification;
	private boolean confirmDialog;
	private boolean schedule;
	private boolean password;
	private boolean blockUnknownSms;
	private boolean spamSmsStatus;
	private boolean batteryBlockAll;
	private boolean batterySms;
	private boolean windowPopupEnabled;
	private boolean voicemail;
	private boolean internationalCall;
	private boolean blockPrivateNumber;
	private boolean whitelist;
	private boolean windowPopupAllCall;
	private boolean windowPopupAllUnknown;
	private boolean blockSeriesCall;
	private boolean blockSeriesSms;

	/**
	 * Snapshot of the working values, retaken at the end of each initViews load. hasUnsavedChanges
	 * compares every working value against its snapshot here.
	 */
	private boolean blockAllNumberOriginal;
	private boolean autoResponseSmsOriginal;
	private boolean autoResponseCallOriginal;
	private boolean vibrationOriginal;
	private boolean soundOriginal;
	private boolean blockUnknownOriginal;
	private boolean blockNumberOriginal;
	private boolean blockNumberSmsOriginal;
	private boolean blockAllSmsOriginal;
	private boolean showNotificationOriginal;
	private boolean confirmDialogOriginal;
	private boolean scheduleOriginal;
	private boolean passwordOriginal;
	private boolean blockUnknownSmsOriginal;
	private boolean spamSmsStatusOriginal;
    private boolean batteryBlockAllOriginal;
    private boolean batterySmsOriginal;
    private boolean windowPopupEnabledOriginal;
    private boolean voicemailOriginal;
    private boolean internationalCallOriginal;
    private boolean blockPrivateNumberOriginal;
	private boolean whitelistOriginal;
    private boolean windowPopupAllCallOriginal;
    private boolean windowPopupAllUnknownOriginal;
    private boolean blockSeriesCallOriginal;
    private boolean blockSeriesSmsOriginal;

	/**
	 * Section open flags. Each is flipped on every tap of its header and used only to choose the
	 * direction in which the arrow rotates.
	 */
	private boolean callSectionExpanded;
	private boolean batterySectionExpanded;
	private boolean windowPopupSectionExpanded;
    private boolean dateSectionExpanded;
    private boolean voicemailSectionExpanded;
    private boolean notificationSectionExpanded;
	private boolean internationalSectionExpanded;

	private ImageView scheduleLockIcon;
	private ImageView autoResponseLockIcon;
	private ImageView passwordLockIcon;
    private ImageView backupRestoreLockIcon;
	private ImageView internationalCallLockIcon;

	/**
	 * Each checkbox mirrors one flag or preference. Every setChecked call in this class passes
	 * true as its second argument.
	 */
	private AnimCheckBox soundCheckBox;
	private AnimCheckBox vibrationCheckBox;
	private AnimCheckBox confirmDialogCheckBox;
	private AnimCheckBox passwordCheckBox;
	private AnimCheckBox showNotificationCheckBox;
	private AnimCheckBox blockAllNumberCheckBox;
	private AnimCheckBox blockNumberCheckBox;
	private AnimCheckBox blockUnknownCheckBox;
	private AnimCheckBox autoResponseCheckBox;
	private AnimCheckBox scheduleCheckBox;
	private AnimCheckBox batteryBlockAllCheckBox;
	private AnimCheckBox windowPopupEnabledCheckBox;
	private AnimCheckBox internationalCallCheckBox;
	private AnimCheckBox whitelistCheckBox;
	private AnimCheckBox windowPopupAllUnknownCheckBox;
	private AnimCheckBox windowPopupAllCallCheckBox;
	private AnimCheckBox blockPrivateNumberCheckBox;
	private AnimCheckBox deleteLogCheckBox;
	private AnimCheckBox showSplashCheckBox;
	private AnimCheckBox showHideNotificationCheckBox;
	private AnimCheckBox blockSeriesCallCheckBox;
	private AnimCheckBox voicemailCheckBox;

	private RelativeLayout bottomAdsView;
	private RelativeLayout rootView;
	private Dialog saveChangesDialog;
	private Dialog spareDialog;
	/**
	 * With animationMode 0 the arrow rotation takes 300 ms either way; any other value uses
	 * openAnimDuration for expanding and closeAnimDuration for collapsing.
	 */
	private int animationMode;
	private int openAnimDuration;
	private int closeAnimDuration;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters. initViews must come before applyThemeColors, which
		// colours the doneButton found there. setupExpandableHeaders runs after
		// setupClickListeners, so its header listeners replace any set earlier on the same views.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_layout);
		hostContext = this;
		setupAds();
		initViews();
		setupClickListeners();
		setupExpandableHeaders();
		applyThemeColors();
		setupMoreOptions();
	}

	private void setupExpandableHeaders() {

        // Every header below follows one pattern. The current visibility of the section picks
        // collapse or expand, and the flag is flipped first so rotateSwitcher turns the arrow to
        // match. Collapsing starts before the rotation, and expanding starts after it.
        final LinearLayout callExpandableLayout = (LinearLayout) findViewById(R.id.call_expandable_layout);//Call block setting details
		final ImageView callSwitcher = (ImageView) findViewById(R.id.call_switcher);
		findViewById(R.id.call_header_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A section counts as open while its layout is VISIBLE, whatever the flag says.
				// The flag only steers the arrow.
				if (callExpandableLayout.getVisibility() == View.VISIBLE) {
					callSectionExpanded = !callSectionExpanded;
					ExpandAnimator.collapse(callExpandableLayout);
					rotateSwitcher(callSwitcher, callSectionExpanded);
				} else {
					callSectionExpanded = !callSectionExpanded;
					rotateSwitcher(callSwitcher, callSectionExpanded);
					ExpandAnimator.expand(callExpandableLayout);
				}
			}
		});

		final LinearLayout batteryExpandableLayout = (LinearLayout) findViewById(R.id.battery_expandable_layout);//Battery setting details
		final ImageView batterySwitcher = (ImageView) findViewById(R.id.battery_switcher);
		findViewById(R.id.battery_header_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (batteryExpandableLayout.getVisibility() == View.VISIBLE) {
							batterySectionExpanded = !batterySectionExpanded;
							ExpandAnimator.collapse(batteryExpandableLayout);
							rotateSwitcher(batterySwitcher, batterySectionExpanded);
						} else {
							batterySectionExpanded = !batterySectionExpanded;
							rotateSwitcher(batterySwitcher, batterySectionExpanded);
							ExpandAnimator.expand(batteryExpandableLayout);
						}
					}
				});

		final LinearLayout windowPopupExpandableLayout = (LinearLayout) findViewById(R.id.caller_expandable_layout);//Call alert setting details
		final ImageView windowPopupSwitcher = (ImageView) findViewById(R.id.caller_switcher);
		findViewById(R.id.window_popup_header_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (windowPopupExpandableLayout.getVisibility() == View.VISIBLE) {
							windowPopupSectionExpanded = !windowPopupSectionExpanded;
							ExpandAnimator.collapse(windowPopupExpandableLayout);
							rotateSwitcher(windowPopupSwitcher, windowPopupSectionExpanded);
						} else {
							windowPopupSectionExpanded = !windowPopupSectionExpanded;
							rotateSwitcher(windowPopupSwitcher, windowPopupSectionExpanded);
							ExpandAnimator.expand(windowPopupExpandableLayout);
						}
					}
				});

		final LinearLayout dateExpandableLayout = (LinearLayout) findViewById(R.id.date_expandable_layout);//Date Format section details
		final ImageView dateSwitcher = (ImageView) findViewById(R.id.date_switcher);
		findViewById(R.id.date_header_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dateExpandableLayout.getVisibility() == View.VISIBLE) {
							dateSectionExpanded = !dateSectionExpanded;
							ExpandAnimator.collapse(dateExpandableLayout);
							rotateSwitcher(dateSwitcher, dateSectionExpanded);
						} else {
							dateSectionExpanded = !dateSectionExpanded;
							rotateSwitcher(dateSwitcher, dateSectionExpanded);
							ExpandAnimator.expand(dateExpandableLayout);
						}
					}
				});

		final LinearLayout voicemailExpandableLayout = (LinearLayout) findViewById(R.id.voicemail_expandable_layout);//Voicemail details
		final ImageView voicemailSwitcher = (ImageView) findViewById(R.id.voicemail_switcher);
		findViewById(R.id.voicemail_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (voicemailExpandableLayout.getVisibility() == View.VISIBLE) {
							voicemailSectionExpanded = !voicemailSectionExpanded;
							ExpandAnimator.collapse(voicemailExpandableLayout);
							rotateSwitcher(voicemailSwitcher, voicemailSectionExpanded);
						} else {
							voicemailSectionExpanded = !voicemailSectionExpanded;
							rotateSwitcher(voicemailSwitcher, voicemailSectionExpanded);
							ExpandAnimator.expand(voicemailExpandableLayout);
						}
					}
				});

		final LinearLayout notificationExpandableLayout = (LinearLayout) findViewById(R.id.notification_expandable_layout);//Notification details
		final ImageView notificationSwitcher = (ImageView) findViewById(R.id.notification_switcher);
		findViewById(R.id.notification_header_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notificationExpandableLayout.getVisibility() == View.VISIBLE) {
							notificationSectionExpanded = !notificationSectionExpanded;
							ExpandAnimator.collapse(notificationExpandableLayout);
							rotateSwitcher(notificationSwitcher, notificationSectionExpanded);
						} else {
							notificationSectionExpanded = !notificationSectionExpanded;
							rotateSwitcher(notificationSwitcher, notificationSectionExpanded);
							ExpandAnimator.expand(notificationExpandableLayout);
						}
					}
				});

		final LinearLayout internationalExpandableLayout = (LinearLayout) findViewById(R.id.internation_call_expandable_layout);//International Call Expandable layout
		final ImageView internationalCallSwitcher = (ImageView) findViewById(R.id.international_call_switcher);
		findViewById(R.id.internation_call_header_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (internationalExpandableLayout.getVisibility() == View.VISIBLE) {
							internationalSectionExpanded = !internationalSectionExpanded;
							ExpandAnimator.collapse(internationalExpandableLayout);
							rotateSwitcher(internationalCallSwitcher, internationalSectionExpanded);
						} else {
							internationalSectionExpanded = !internationalSectionExpanded;
							rotateSwitcher(internationalCallSwitcher, internationalSectionExpanded);
							ExpandAnimator.expand(internationalExpandableLayout);
						}
					}
				});
	}

	/**
	 * Picks a duration and starts a new rotation on the arrow view. Example: with animationMode 0
	 * both directions take 300 ms. With animationMode 1, openAnimDuration 200 and
	 * closeAnimDuration 400, an expand takes 200 ms and a collapse 400 ms.
	 */
	private void rotateSwitcher(final View switcher, final boolean isExpanded) {
			int duration = 300;
			if (animationMode == 0) {
				duration = 300;
			} else {
				if (isExpanded) {
					duration = openAnimDuration;
				} else {
					duration = closeAnimDuration;
				}
			}
			switcher.startAnimation(this.createRotateAnimation(switcher, duration, isExpanded));
	}

	/**
	 * Builds a half turn about the view's centre. Expanding goes from 0 to -180 degrees and
	 * collapsing from -180 back to 0, so the arrow ends flipped when open and upright when closed.
	 * The pivots are pixel offsets halved with >> 1, so a 48 by 48 arrow pivots at (24, 24).
	 * setFillAfter keeps the end angle once the animation finishes, since a view animation does
	 * not change the view's own rotation.
	 */
	private RotateAnimation createRotateAnimation(View target, int duration,
												  boolean isExpanded) {
		RotateAnimation rotation = new RotateAnimation(isExpanded ? 0 : -180,
				isExpanded ? -180 : 0, target.getWidth() >> 1,
				target.getHeight() >> 1);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		return rotation;
	}

	/**
	 * Loads a banner into bottom_ads_view with the unit id from AdPrefs. The REMOVE_ADS_PURCHASED
	 * broadcast calls this again.
	 */
	private void setupAds() {
		bottomAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view);
		AppUtils.loadBannerAd(this, bottomAdsView, AdPrefs.getBannerAdUnitId(hostContext));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLockState();
	}

	private void refreshLockState() {
		if (AppPreferences.isPrefsAvailable(hostContext)) {
		}
		if (AppPreferences.isPrefsAvailable(hostContext)) {
		}
		if (AppPreferences.isPrefsAvailable(hostContext)) {
		}
	}

	/**
	 * Paints the title bar, the more-options bar and the floating done button in the theme's
	 * primary colour. Views are looked up only while still null, because the theme-update
	 * broadcast can call this again. doneButton is not looked up here and must already be set by
	 * initViews.
	 */
	private void applyThemeColors() {
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			this.titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		titleBarView.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(
				hostContext, -1));
		if (moreOptionLayout == null) {
			this.moreOptionLayout = (RelativeLayout) findViewById(R.id.more_option_layout);
		}
		this.moreOptionLayout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(
				hostContext, -1));
		doneButton.setColorNormal(ThemeManager.getInstance().getPrimaryColor(hostContext, -1));
		doneButton.setColorRipple(ThemeManager.getInstance().getPrimaryColor(hostContext, -1));
		doneButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(hostContext, -1));
	}

	/**
	 * The more-options area is shown only when AppPreferences.isMoreUpt is true; otherwise it is
	 * left as the layout defines it.
	 */
	private void setupMoreOptions() {
		if (AppPreferences.isMoreUpt(hostContext)) {
			AppUtils.showMoreOptions(findViewById(R.id.more_option_layout));
		}

	}

	/**
	 * Runs from onCreate and again on each settings.update broadcast, so everything after the
	 * receiver block must be safe to repeat. Views are looked up again, every flag is reloaded
	 * from preferences, the snapshot is retaken and every checkbox is redrawn. A rerun therefore
	 * discards any toggles not yet saved.
	 */
	private void initViews() {// Load settings data from the shared pref.......
		if (actionReceiver == null) { // registered once; initViews reruns on every settings.update
		actionReceiver = new ActionBrodcastListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("callblocker.intent.action.UPDATE_BACKGROUND_THEME");
		intentFilter
				.addAction("callblocker.intent.action.SCHEDULE_ENABLED");
		intentFilter
				.addAction("callblocker.intent.action.settings.update");
		intentFilter
				.addAction("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
		intentFilter
				.addAction("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED");
		intentFilter
				.addAction("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED");
		intentFilter
				.addAction("callblocker.intent.action.REMOVE_ADS_PURCHASED");
		// Registered on the activity context. The filter includes settings.update, which
		// SaveSettingsTask itself sends, so each save leads back into this method through the
		// receiver.
		hostContext.registerReceiver(actionReceiver, intentFilter);
		}
		doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
		internationalCallLockIcon = (ImageView) findViewById(R.id.internation_call_lock_icon_imageview);
		scheduleLockIcon = (ImageView) findViewById(R.id.schedule_lock_icon_imageview);
		autoResponseLockIcon = (ImageView) findViewById(R.id.auto_response_call_lock_imageview);
		passwordLockIcon = (ImageView) findViewById(R.id.password_lock_icon_imageview);
        backupRestoreLockIcon = (ImageView) findViewById(R.id.backup_restore_lock_icon_imageview);
		internationalCallValue = (TextView) findViewById(R.id.internation_call_value_textview);
		blockSeriesCallCheckBox = (AnimCheckBox) findViewById(R.id.block_series_call_cb_imageview);
		voicemailCheckBox = (AnimCheckBox) findViewById(R.id.voicemail_cb_imageview);
		internationalCallCheckBox = (AnimCheckBox) findViewById(R.id.internation_call_cb_imageview);
		windowPopupEnabledCheckBox = (AnimCheckBox) findViewById(R.id.window_popup_enabled_cb_imageview);
		passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		batteryChooseValue = (TextView) findViewById(R.id.battery_choose_value_textview);
		batteryBlockAllCheckBox = (AnimCheckBox) findViewById(R.id.battery_block_allnumber_cb_imageview);
		scheduleCheckBox = (AnimCheckBox) findViewById(R.id.schedule_cb_imageview);
		autoResponseCheckBox = (AnimCheckBox) findViewById(R.id.auto_response_call_cb_imageview);
		autoResponseSubText = (TextView) findViewById(R.id.auto_response_call_sub_textview);
		soundToneValue = (TextView) findViewById(R.id.sound_tone_value_textview);
		dateFormatValue = (TextView) findViewById(R.id.date_format_value_textview);
		soundCheckBox = (AnimCheckBox) findViewById(R.id.sound_cb_imageview);
		vibrationCheckBox = (AnimCheckBox) findViewById(R.id.vibration_cb_imageview);
		confirmDialogCheckBox = (AnimCheckBox) findViewById(R.id.confirm_dialog_cb_imageview);
		passwordCheckBox = (AnimCheckBox) findViewById(R.id.password_cb_imageview);
		showNotificationCheckBox = (AnimCheckBox) findViewById(R.id.show_notification_cb_imageview);
		blockAllNumberCheckBox = (AnimCheckBox) findViewById(R.id.block_allnumber_cb_imageview);
		blockNumberCheckBox = (AnimCheckBox) findViewById(R.id.block_number_cb_imageview);
		blockUnknownCheckBox = (AnimCheckBox) findViewById(R.id.block_unknown_cb_imageview);
		blockPrivateNumberCheckBox = (AnimCheckBox) findViewById(R.id.block_private_number_cb_imageview);
		whitelistCheckBox = (AnimCheckBox) findViewById(R.id.whitelist_cb_imageview);
		deleteLogCheckBox = (AnimCheckBox) findViewById(R.id.delete_log_cb_imageview);
		showSplashCheckBox = (AnimCheckBox) findViewById(R.id.show_splash_cb_imageview);
		showHideNotificationCheckBox = (AnimCheckBox) findViewById(R.id.show_hide_notification_cb_imageview);
		windowPopupAllUnknownCheckBox = (AnimCheckBox) findViewById(R.id.window_popup_all_unknown_enabled_cb_imageview);
		windowPopupAllCallCheckBox = (AnimCheckBox) findViewById(R.id.window_popup_all_call_enabled_cb_imageview);

		// The password row is shown only when isPrefsAvailable is true. The
		// PREMIUM_PACKAGE1_PURCHASED broadcast can show it later without reloading.
		if (AppPreferences.isPrefsAvailable(hostContext)) {
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.GONE);
		}

		sound = AppPreferences.isSound(hostContext);
		vibration = AppPreferences.isVibration(hostContext);
		confirmDialog = AppPreferences.isConfirmDialog(hostContext);
		showNotification = AppPreferences.isShowNotification(hostContext);
		blockAllNumber = AppPreferences.isBlockAllNumber(hostContext);
		blockAllSms = AppPreferences.isBlockAllSms(hostContext);
		// blockNumber is read with isBlockPrivateNumber and saved with setBlockPrivateNumber, so
		// the pair stays matched. blockPrivateNumber uses the separate *Call getter and setter.
		blockNumber = AppPreferences.isBlockPrivateNumber(hostContext);
		blockNumberSms = AppPreferences.isBlockPrivateSms(hostContext);
		blockUnknown = AppPreferences.isBlockUnknownNumber(hostContext);
		blockUnknownSms = AppPreferences.isBlockUnknownSms(hostContext);
		spamSmsStatus = AppPreferences.isSpamSmsStatus(hostContext);
        autoResponseCall = AppPreferences.isAutoReplyCallSet(hostContext);
        autoResponseSms = AppPreferences.isAutoReplySmsSet(hostContext);
        password = AppPreferences.isPasswordEnabled(hostContext);
		schedule = AppPreferences.isScheduleBlockingOn(hostContext);
        batteryBlockAll = AppPreferences.isBatteryCall(hostContext);
        batterySms = AppPreferences.isBatterySms(hostContext);
        windowPopupEnabled = AppPreferences.isWindowPopupEnabled(hostContext);
		voicemail = AppPreferences.isVoicemail(hostContext);
		internationalCall = AppPreferences.isInternationBlocking(hostContext);
		blockPrivateNumber = AppPreferences.isBlockPrivateNumberCall(hostContext);
        whitelist = AppPreferences.isWhitelistEnabled(hostContext);
		windowPopupAllCall = AppPreferences.isPopupAllCall(hostContext);
		windowPopupAllUnknown = AppPreferences.isPopupAllUnknown(hostContext);
		blockSeriesCall = AppPreferences.isBlockSeriesCall(hostContext);
        blockSeriesSms = AppPreferences.isBlockSeriesSms(hostContext);

		// Snapshot taken only after every flag has loaded. hasUnsavedChanges compares all 26
		// pairs, so a new option needs a working field, a snapshot field, a load here, a copy
		// here, a comparison there and a write in saveSettings.
		blockAllNumberOriginal = blockAllNumber;
		autoResponseSmsOriginal = autoResponseSms;
		autoResponseCallOriginal = autoResponseCall;
		vibrationOriginal = vibration;
		soundOriginal = sound;
		blockUnknownOriginal = blockUnknown;
		blockNumberOriginal = blockNumber;
		blockNumberSmsOriginal = blockNumberSms;
		blockAllSmsOriginal = blockAllSms;
		showNotificationOriginal = showNotification;
		confirmDialogOriginal = confirmDialog;
		scheduleOriginal = schedule;
		passwordOriginal = password;
		blockUnknownSmsOriginal = blockUnknownSms;
		spamSmsStatusOriginal = spamSmsStatus;
		batteryBlockAllOriginal = batteryBlockAll;
		batterySmsOriginal = batterySms;
		windowPopupEnabledOriginal = windowPopupEnabled;
		voicemailOriginal = voicemail;
		internationalCallOriginal = internationalCall;
		blockPrivateNumberOriginal = blockPrivateNumber;
		whitelistOriginal = whitelist;
		windowPopupAllCallOriginal = windowPopupAllCall;
		windowPopupAllUnknownOriginal = windowPopupAllUnknown;
		blockSeriesCallOriginal = blockSeriesCall;
        blockSeriesSmsOriginal = blockSeriesSms;

		updateSoundCheckBox();
		updateVibrationCheckBox();
		updateConfirmDialogCheckBox();/*confirmDialog*/
		updatePasswordCheckBox();
		updateShowNotificationCheckBox();/*showNotification*/
		updateBlockAllNumberCheckBox();/*blockAllNumber*/
		updateBlockNumberCheckBox();/*blockNumber*/
		updateBlockUnknownCheckBox();/*blockUnknown*/
		updateValueTexts(); // Load saved setting values...........
		updateAutoResponseText();
		updateAutoResponseCheckBox();
		updateScheduleCheckBox();
		updateBatteryBlockAllCheckBox();/*batteryBlockAll*/
		updateWindowPopupEnabledCheckBox();
		updateVoicemailCheckBox();
		updateInternationalCallCheckBox();
		updateBlockPrivateNumberCheckBox();
		updateWhitelistCheckBox();
		// The splash, delete-log and show/hide checkboxes read preferences directly. They have no
		// working flag or snapshot and do not count as unsaved changes.
		updateSplashCheckBox();
		updateDeleteLogCheckBox();
		updateShowHideCheckBox();
		// These two run after updateWindowPopupEnabledCheckBox. When both sub-options load as off
		// they switch the popup off, write that to preferences and move its snapshot during this
		// load.
		updateWindowPopupAllCallCheckBox();
		updateWindowPopupAllUnknownCheckBox();
		updateBlockSeriesCallCheckBox();

		// Set on each run. setupClickListeners later replaces it with the shared handler, and a
		// settings.update rerun sets this direct one again. Either way a tap ends in saveSettings.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
		findViewById(R.id.privacy_policy).setVisibility(View.GONE);
		findViewById(R.id.term_of_service).setVisibility(View.GONE);
	}

	private void updateValueTexts() {
		// Shows the stored pattern followed by today's date in that pattern, as pattern + " - " +
		// formatted date.
		dateFormatValue.setText(AppPreferences.getDateFormat(hostContext)
				+ " - "
				+ AppUtils.formatCurrentDate(AppPreferences
				.getDateFormat(hostContext)));
		soundToneValue.setText(AppUtils.getToneTitle(
				hostContext, AppPreferences.getNotificationTone(hostContext)));
		// The stored percentage is formatted into the below_battery string and a literal % is
		// appended after the whole formatted text.
		batteryChooseValue
				.setText(String.format(
						getString(R.string.below_battery),
						AppPreferences.getBatteryPercentage(hostContext))
						+ "%");
		// A stored country name is hidden when it is empty or the literal text "null". '#'
		// separators are shown as commas, so "A#B" reads "A,B".
		if (!TextUtils.isEmpty(AppPreferences.getCountryName(hostContext)) && !(AppPreferences.getCountryName(hostContext)).equalsIgnoreCase("null")) {
			internationalCallValue.setText(AppPreferences.getCountryName(hostContext).replace("#",","));
		} else {
			internationalCallValue.setText("");
		}
	}

	/**
	 * Shows the saved call reply, or the default description string when none is saved.
	 */
	private void updateAutoResponseText() {
		String text = AppPreferences.getAutoReplyCall(hostContext);
		if (!TextUtils.isEmpty(text)) {
			autoResponseSubText.setText(text);
		} else {
			autoResponseSubText.setText(hostContext.getString(R.string.auto_response_call_desc));
		}
	}

	/**
	 * Tries the store app's market URI first. If no activity can handle it,
	 * ActivityNotFoundException is caught and the same search opens as a web page instead.
	 */
	private void openDeveloperPage() {
		Intent intent;
		try {
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Sample Dev Team"));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Dev+Team"));
			startActivity(intent);
		}
	}

	/**
	 * Same fallback as openDeveloperPage: the market details URI for this app's package name
	 * first, then the web details page.
	 */
	private void rateApp() {
		Intent intent;
		try {
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + hostContext.getPackageName()));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ hostContext.getPackageName()));
			startActivity(intent);
		}
	}

	/**
	 * Sends plain text with a subject through the system chooser titled share_title.
	 */
	private void shareText(String title, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent,
				getString(R.string.share_title)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, each keyed by the request code its caller used: 105
		// date format, 501 and 508 PIN enabled, 503 and 509 PIN changed, 504 tone, 602 schedule,
		// 705 battery, 706 country. A cancelled sub-screen leaves every field unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 105 only redraws the date label from the stored pattern, in the same form as
			// updateValueTexts.
			if (105 == requestCode) {
				// Date Format
				dateFormatValue.setText(AppPreferences
						.getDateFormat(hostContext)
						+ " - "
						+ AppUtils.formatCurrentDate(AppPreferences
						.getDateFormat(hostContext)));

			} else if (501 == requestCode) {
				// 501 comes from the password dialog's choose row when no PIN existed. It marks
				// the PIN as set but does not turn the password flag on.
				AppUtils.showToast(hostContext,
						getString(R.string.password_enabled));
				AppPreferences.setPasswordSet(hostContext, true);

			} else if (503 == requestCode) {
				AppUtils.showToast(hostContext,
						getString(R.string.password_change));
				AppPreferences.setPasswordSet(hostContext, true);

			} else if (504 == requestCode) {
				soundToneValue.setText(AppUtils
						.getToneTitle(hostContext, AppPreferences
								.getNotificationTone(hostContext)));

			} else if (508 == requestCode) {
				// 508 comes from togglePassword when no PIN existed, so here the flag is turned on
				// as well and the checkbox redrawn. That flag stays unsaved until saveSettings.
				AppUtils.showToast(hostContext,
						getString(R.string.password_enabled));
				AppPreferences.setPasswordSet(hostContext, true);
				password = true;
				updatePasswordCheckBox();
			} else if (509 == requestCode) {
				AppUtils.showToast(hostContext,
						getString(R.string.password_change));
				AppPreferences.setPasswordSet(hostContext, true);

			} else if (602 == requestCode) {
				// Only the working flag is reloaded from preferences. The checkbox is redrawn by
				// the receiver's SCHEDULE_ENABLED branch or by the next initViews.
				schedule = AppPreferences.isScheduleBlockingOn(hostContext);

			} else if (705 == requestCode) {
				// 705 rebuilds the battery label exactly as updateValueTexts does.
				batteryChooseValue.setText(String.format(
						getString(R.string.below_battery),
						AppPreferences.getBatteryPercentage(hostContext))
						+ "%");
			} else if (706 == requestCode) {
				// An empty country name turns international blocking off and writes that at once.
				// internationalCallOriginal is left alone, so the flag is still compared like any
				// other unsaved toggle. The "null" text check below applies only to the label.
				if (TextUtils.isEmpty(AppPreferences.getCountryName(hostContext))) {
					internationalCall = false;
					AppPreferences.setInternationBlocking(hostContext, internationalCall);
				} else {
					internationalCall = true;
					updateInternationalCallCheckBox();
				}
				if (!TextUtils.isEmpty(AppPreferences.getCountryName(hostContext)) && !(AppPreferences.getCountryName(hostContext)).equalsIgnoreCase("null")) {
					internationalCallValue.setText(AppPreferences.getCountryName(hostContext).replace("#", ","));
				} else {
					internationalCallValue.setText("");
				}
				updateInternationalCallCheckBox();
			}
		}

	}

	/**
	 * Routes taps on one view to viewClickHandler. A later setOnClickListener on the same view
	 * replaces this listener.
	 */
	private void setOnClickById(int id) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewClickHandler(v);
			}
		});
	}

	private void setupClickListeners() {
		setOnClickById(R.id.back_view);
		setOnClickById(R.id.whats_new_layout);
		setOnClickById(R.id.feedback_layout);
		setOnClickById(R.id.schedule_layout);
		setOnClickById(R.id.schedule_cb_imageview);
		setOnClickById(R.id.show_hide_notification_layout);
		setOnClickById(R.id.show_hide_notification_cb_imageview);
		setOnClickById(R.id.window_popup_all_call_enabled_layout);
		setOnClickById(R.id.window_popup_all_unknown_enabled_layout);
		setOnClickById(R.id.whitelist_cb_imageview);
		setOnClickById(R.id.whitelist_layout);
		setOnClickById(R.id.delete_log_layout);
		setOnClickById(R.id.delete_log_cb_imageview);
		setOnClickById(R.id.show_splash_layout);
		setOnClickById(R.id.show_splash_cb_imageview);
		setOnClickById(R.id.date_format_layout);
		setOnClickById(R.id.share_header_layout);
        setOnClickById(R.id.review_header_layout);
        setOnClickById(R.id.more_header_layout);
		setOnClickById(R.id.block_private_number_layout);
		setOnClickById(R.id.block_number_layout);
		setOnClickById(R.id.block_unknown_layout);
		setOnClickById(R.id.block_allnumber_layout);
		setOnClickById(R.id.show_notification_layout);
		setOnClickById(R.id.vibration_layout);
		setOnClickById(R.id.sound_layout);
		// done_imageview already received a direct listener in initViews; this one replaces it
		// until initViews runs again.
		setOnClickById(R.id.done_imageview);
		setOnClickById(R.id.auto_response_call_layout);
		setOnClickById(R.id.auto_response_call_icon_imageview);
		setOnClickById(R.id.auto_response_call_textview);
		setOnClickById(R.id.auto_response_call_sub_textview);
		setOnClickById(R.id.auto_response_call_cb_imageview);
		setOnClickById(R.id.sound_tone_layout);
		setOnClickById(R.id.confirm_dialog_layout);
		setOnClickById(R.id.password_layout);
        setOnClickById(R.id.backup_restore_layout);
		setOnClickById(R.id.password_header_layout);
		setOnClickById(R.id.battery_block_allnumber_layout);
		setOnClickById(R.id.battery_choose_layout);
		setOnClickById(R.id.window_popup_enabled_layout);
		// setupExpandableHeaders runs after this method and sets its own listener on
		// voicemail_layout, so a tap there opens or closes the voicemail section instead.
		setOnClickById(R.id.voicemail_layout);
		setOnClickById(R.id.internation_call_layout);
		setOnClickById(R.id.internation_call_cb_imageview);
		setOnClickById(R.id.block_series_call_layout);
	}

	/**
	 * Central switch for the ids registered in setupClickListeners. Toggle cases flip a working
	 * flag and redraw its checkbox, and nothing reaches preferences until saveSettings, except the
	 * splash, foreground-notification and schedule-off paths, which write at once. Rows gated by
	 * isPrefsAvailable open a premium or purchase screen when it is false.
	 */
	public void viewClickHandler(View view) {// Click handler for all
		// functionalities.........
		switch (view.getId()) {
			// The prompt depends on the saved confirm-dialog preference, not the working
			// confirmDialog flag, so toggling that option without saving does not change this
			// check yet.
			case R.id.back_view:
				// Go back to main screen.
				if (AppPreferences.isConfirmDialog(hostContext)
						&& hasUnsavedChanges()) {
					showSaveChangesDialog(
							getString(R.string.settings_change),
							getString(R.string.settings_change_msg),
							getString(R.string.save), getString(R.string.cancel),
							false);
				} else {
					finish();
				}
				break;

			case R.id.done_imageview:// FloatingActionButton Click
				saveSettings();
				break;

			case R.id.date_format_layout:
				// Choose the date format for displaying during call or sms
				// blocking alert.
				startActivityForResult(new Intent(hostContext,
						ChooseDateFormatActivity.class), 105);
				break;

			case R.id.block_number_layout:
				toggleBlockNumber();
				
				onSwitchTapped(R.id.block_number_cb_imageview);
				blockMode = 1;
				break;

			case R.id.block_unknown_layout:
				toggleBlockUnknown();
				onSwitchTapped(R.id.block_unknown_cb_imageview);
				blockMode = 2;
				break;

			case R.id.block_allnumber_layout:
				toggleBlockAllNumber();
				onSwitchTapped(R.id.block_allnumber_cb_imageview);
				blockMode = 3;
				break;

			// Four views open the same dialog. Passing true for isCall makes it edit the call
			// reply.
			case R.id.auto_response_call_layout:
			case R.id.auto_response_call_icon_imageview:
			case R.id.auto_response_call_textview:
			case R.id.auto_response_call_sub_textview:
				showAutoResponseDialog(
						getString(R.string.auto_response_call),
						getString(R.string.auto_response_call_desc),
						getString(R.string.ok), getString(R.string.cancel),
						false, true);
				break;

			// The checkbox toggles the flag, while the row, icon and texts open the reply editor.
			case R.id.auto_response_call_cb_imageview:
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					toggleAutoResponse();

					onSwitchTapped(R.id.auto_response_call_cb_imageview);
				} else {
					AppUtils.openPremiumScreen(hostContext);
				}
				break;

			case R.id.show_notification_layout:
				toggleShowNotification();
				onSwitchTapped(R.id.show_notification_cb_imageview);
				break;

			case R.id.sound_layout:
				toggleSound();
				onSwitchTapped(R.id.sound_cb_imageview);
				break;

			case R.id.sound_tone_layout:
				startActivityForResult(new Intent(hostContext,
						NotificationToneActivity.class), 504);

				break;

			case R.id.vibration_layout:
				toggleVibration();
				onSwitchTapped(R.id.vibration_cb_imageview);
				break;

			case R.id.confirm_dialog_layout:
				toggleConfirmDialog();
				onSwitchTapped(R.id.confirm_dialog_cb_imageview);
				break;

			// With no stored country code, the chooser opens with request 706 instead of toggling,
			// and onActivityResult then sets the flag from the chosen country.
			case R.id.internation_call_cb_imageview:
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					if (TextUtils.isEmpty(AppPreferences.getCountryCode(hostContext))) {
						startActivityForResult(new Intent(hostContext,
								ChooseCountryCodeActivity.class), 706);
					} else {
						toggleInternationalCall();
					}
				} else {
					AppUtils.openPurchaseScreen(hostContext, "international_scroll");
				}
				break;

			// The row always reopens the country chooser; only the checkbox toggles directly.
			case R.id.internation_call_layout:
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					startActivityForResult(new Intent(hostContext,
							ChooseCountryCodeActivity.class), 706);
				} else {
					AppUtils.openPurchaseScreen(hostContext, "international_scroll");
				}
				break;

			case R.id.backup_restore_layout:
                if (AppPreferences.isPrefsAvailable(hostContext)) {
                    showRestoreBackupDialog(getString(R.string.restore_backup), null,
                            getString(R.string.ok),
                            getString(R.string.cancel), false);
                } else {
                    AppUtils.openPremiumScreen(hostContext);
                }
				break;

			case R.id.password_header_layout:
				// Password protection
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					showPasswordDialog(
							getString(R.string.password_protection),
							null, getString(R.string.ok),
							getString(R.string.cancel), false);
				} else {
					AppUtils.openPremiumScreen(hostContext);
				}

				break;
				
			case R.id.share_header_layout:
				//Share this app using Share Option
				shareText(getString(R.string.share_subject),
						CallBlockerApplication.getPlayStoreUrl());
				break;

			case R.id.more_header_layout:
                //Shows the developer's other apps
                openDeveloperPage();
                break;

            case R.id.review_header_layout:
                //Take user to the playstore
                rateApp();
                break;

			case R.id.schedule_cb_imageview:
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					toggleSchedule();
					onSwitchTapped(R.id.schedule_cb_imageview);
				} else {
					AppUtils.openPurchaseScreen(hostContext, "schedule_scroll");
				}
				break;

			case R.id.block_private_number_layout:
				toggleBlockPrivateNumber();
				onSwitchTapped(R.id.block_private_number_cb_imageview);
				break;

			case R.id.block_series_call_layout:
				toggleBlockSeriesCall();
				onSwitchTapped(R.id.block_series_call_cb_imageview);
				break;

			case R.id.battery_choose_layout:
				// Choose the battery percentage , you want to enable all call &
				// sms block.
				startActivityForResult(new Intent(hostContext,
						ChooseBatteryPercentageActivity.class), 705);
				break;

			case R.id.battery_block_allnumber_layout:
				// Change call blocking mode battery low or full.
				toggleBatteryBlockAll();
				onSwitchTapped(R.id.battery_block_allnumber_cb_imageview);
				break;

			case R.id.window_popup_enabled_layout:
				toggleWindowPopupEnabled();
				onSwitchTapped(R.id.window_popup_enabled_cb_imageview);
				break;

			case R.id.window_popup_all_call_enabled_layout:
				toggleWindowPopupAllCall();
				onSwitchTapped(R.id.window_popup_all_call_enabled_cb_imageview);
				break;

			case R.id.window_popup_all_unknown_enabled_layout:
				toggleWindowPopupAllUnknown();
				onSwitchTapped(R.id.window_popup_all_unknown_enabled_cb_imageview);
				break;

			// The row opens the whitelist screen; only the checkbox flips the whitelist flag.
			case R.id.whitelist_layout:
				startActivity(new Intent(hostContext, WhiteListActivity.class));
				break;

			case R.id.whitelist_cb_imageview:
				toggleWhitelist();
				onSwitchTapped(R.id.whitelist_cb_imageview);
				break;

			case R.id.password_layout:
				// togglePassword opens PasswordActivity instead of flipping the flag when no PIN
				// is set yet.
				togglePassword();
				onSwitchTapped(R.id.password_cb_imageview);
				break;

			case R.id.schedule_layout:
				// Go to app schedule screen.
				if (AppPreferences.isPrefsAvailable(hostContext)) {
					openScheduleScreen();
				} else {
					AppUtils.openPurchaseScreen(hostContext, "schedule_scroll");
				}
				break;

			case R.id.show_splash_layout:
			case R.id.show_splash_cb_imageview:
				// Both ids toggle the same stored preference, so the row and its checkbox behave
				// alike.
				toggleSplash();
				onSwitchTapped(R.id.show_splash_cb_imageview);
				break;

			case R.id.show_hide_notification_layout:
			case R.id.show_hide_notification_cb_imageview:
				// Both ids flip the stored preference directly and may restart
				// CallBlockageService. No onSwitchTapped call follows.
				toggleForegroundNotification();
				break;

			case R.id.feedback_layout:
				startActivity(new Intent(hostContext, FeedBackActivity.class));
				break;

			default:
				break;
		}
	}

	private void showAutoResponseDialog(String title, String message,
										String okButtonText, String cancelButtonText,
										boolean isMandatory, final boolean isCall) {
		// Builds a full-screen translucent dialog from autoreply_dialog_view, styled with the
		// theme's dialog and button drawables. isCall chooses whether the box starts with the call
		// reply or the SMS reply, and isMandatory hides Cancel.
		LayoutInflater inflater = (LayoutInflater) hostContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.autoreply_dialog_view,
				null);
		RelativeLayout titleBarView = (RelativeLayout) customView
				.findViewById(R.id.title_bar_view);
		View contentsView = customView.findViewById(R.id.contents_view);
		contentsView.setBackgroundDrawable(ThemeManager.getInstance()
				.getDialogBackground(hostContext, -1));
		Button okButton = (Button) customView.findViewById(R.id.ok_button);
		Button cancelButton = (Button) customView
				.findViewById(R.id.cancel_button);
		okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(
				hostContext, -1));
		okButton.setTextAppearance(hostContext,
				ThemeManager.getInstance().getButtonTextAppearance(hostContext,
						-1));
		cancelButton.setBackgroundDrawable(ThemeManager.getInstance()
				.getButtonBackground(hostContext, -1));
		cancelButton.setTextAppearance(hostContext,
				ThemeManager.getInstance().getButtonTextAppearance(hostContext,
						-1));
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.title_textview);
		TextView messageTextView = (TextView) customView
				.findViewById(R.id.message_textview);
		final EditText replyEditText = (EditText) customView
				.findViewById(R.id.number_edittext);

		// Any dialog still open from an earlier call is dismissed before the field is replaced, so
		// at most one is tracked.
		if (autoResponseDialog != null) {
			autoResponseDialog.dismiss();
			autoResponseDialog = null;
		}
		autoResponseDialog = new Dialog(hostContext, android.R.style.Theme_Translucent_NoTitleBar);

		autoResponseDialog.setContentView(customView);
		autoResponseDialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(title);
		if (isCall) {
			replyEditText.setText(AppPreferences.getAutoReplyCall(hostContext));
		} else {
			replyEditText.setText(AppPreferences.getAutoReplySms(hostContext));
		}
		if (isMandatory) {
			okButton.setText(okButtonText);
			cancelButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a call reply the trimmed text is stored, so "  busy  " is saved as "busy".
				// Blank input stores the default description string instead.
				String msg = replyEditText.getText().toString().trim();
				if (isCall) {
					if (!TextUtils.isEmpty(msg)) {
						AppPreferences.setAutoReplyCall(hostContext, msg);
					} else {
						AppPreferences.setAutoReplyCall(hostContext, hostContext.getString(R.string.auto_response_call_desc));
					}
					// Redraws the row's sub-text from the value just stored.
					updateAutoResponseText();
				} 
				autoResponseDialog.dismiss();

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoResponseDialog.dismiss();
			}
		});

		autoResponseDialog.show();

	}

	// Hook for extra feedback when a switch is tapped; currently does nothing.
	private void onSwitchTapped(final int switchId) {

	}

	/**
	 * Writes the working flags to preferences, then reloads BlockerManager so it reads the new
	 * values, then starts SaveSettingsTask. schedule is not written here; applySchedule writes it
	 * when turned off. The snapshot is not updated here either: it is retaken when the task's
	 * settings.update broadcast reruns initViews.
	 */
	private void saveSettings() {
        AppPreferences.setBlockUnknownNumber(hostContext,
                blockUnknown);// only for Block
        // unknown
        // call
        AppPreferences.setSound(hostContext, sound);
        AppPreferences.setVibration(hostContext, vibration);
        AppPreferences.setConfirmDialog(hostContext, confirmDialog);
        AppPreferences.setShowNotification(hostContext,
                showNotification);// for Show notification
        AppPreferences.setBlockAllSms(hostContext,
                blockAllSms);
        AppPreferences
                .setBlockAllNumber(hostContext, blockAllNumber);
                // only for Block all
                // call
        AppPreferences.setBlockPrivateSms(hostContext,
                blockNumberSms);
        AppPreferences.setBlockPrivateNumber(hostContext,
                blockNumber);
        AppPreferences.setBlockUnknownSms(hostContext, blockUnknownSms);
        AppPreferences.setAutoReplySmsSet(hostContext,
                autoResponseSms);

        AppPreferences.setAutoReplyCallSet(hostContext,
                autoResponseCall);

        AppPreferences.setSpamSmsStatus(hostContext, spamSmsStatus);
        AppPreferences.setPasswordEnabled(hostContext, password);
        AppPreferences.setBatterySms(hostContext,
                batterySms);//Battery sms
        AppPreferences.setBatteryCall(hostContext,
                batteryBlockAll);
        AppPreferences.setWindowPopupEnabled(hostContext, windowPopupEnabled);
        AppPreferences.setVoicemail(hostContext, voicemail);
        AppPreferences.setInternationBlocking(hostContext, internationalCall);
        AppPreferences.setBlockPrivateNumberCall(hostContext, blockPrivateNumber);//Block private number
        AppPreferences.setWhitelistEnabled(hostContext, whitelist);
        AppPreferences.setPopupAllCall(hostContext, windowPopupAllCall);
        AppPreferences.setPopupAllUnknown(hostContext, windowPopupAllUnknown);
        AppPreferences.setBlockSeriesCall(hostContext, blockSeriesCall);//Block multiple call
        AppPreferences.setBlockSeriesSms(hostContext, blockSeriesSms);

        // Must follow every write above, so the reload sees the values just stored.
        BlockerManager.getInstance().loadSettings(hostContext);

        new SaveSettingsTask().execute();
    }

	/**
	 * True when any of the 26 working flags differs from its snapshot. Flipping one option twice
	 * counts as no change, since only the current values are compared.
	 */
	private boolean hasUnsavedChanges() {

		return blockAllNumberOriginal != blockAllNumber
				|| autoResponseSmsOriginal != autoResponseSms
				|| autoResponseCallOriginal != autoResponseCall
				|| vibrationOriginal != vibration
				|| soundOriginal != sound
				|| blockUnknownOriginal != blockUnknown
				|| blockNumberOriginal != blockNumber
				|| blockNumberSmsOriginal != blockNumberSms
				|| blockAllSmsOriginal != blockAllSms
				|| showNotificationOriginal != showNotification
				|| confirmDialogOriginal != confirmDialog
				|| scheduleOriginal != schedule
				|| passwordOriginal != password
				|| blockUnknownSmsOriginal != blockUnknownSms
				|| spamSmsStatusOriginal != spamSmsStatus
				|| batteryBlockAllOriginal != batteryBlockAll
				|| batterySmsOriginal != batterySms
				|| windowPopupEnabledOriginal != windowPopupEnabled
				|| voicemailOriginal != voicemail
				|| internationalCallOriginal != internationalCall
				|| blockPrivateNumberOriginal != blockPrivateNumber
				|| whitelistOriginal != whitelist
				|| windowPopupAllCallOriginal != windowPopupAllCall
				|| windowPopupAllUnknownOriginal != windowPopupAllUnknown
				|| blockSeriesCallOriginal != blockSeriesCall
				|| blockSeriesSmsOriginal != blockSeriesSms;

	}

	/**
	 * Flips the stored preference rather than a working flag, so the change is kept even if the
	 * screen is left without saving. The service is touched only when isServiceStatus is true.
	 * Turning the setting on starts the service. Turning it off sends a stop intent with action
	 * "action.stop" and then starts the service again. Any exception there, including one from
	 * Class.forName, is only printed.
	 */
	private void toggleForegroundNotification() {
		AppPreferences.setForegroundNotificationOn(hostContext,
				!AppPreferences.isForegroundNotificationOn(hostContext));
		updateShowHideCheckBox();
		if (AppPreferences.isServiceStatus(hostContext)) {
			if (AppPreferences.isForegroundNotificationOn(hostContext)) {
				hostContext.startService(new Intent(hostContext, CallBlockageService.class));
			} else {
				try {
					Intent intent = new Intent(hostContext,
							Class.forName(CallBlockageService.class.getName()));
					intent.setAction("action.stop");
					hostContext.stopService(intent);
					hostContext.startService(new Intent(hostContext, CallBlockageService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Written to preferences at once, then the checkbox is redrawn from the stored value, not from
	 * a field.
	 */
	private void toggleSplash() {
		AppPreferences.setSplashScreenShow(hostContext,
				!AppPreferences.isSplashScreenShow(hostContext));
		updateSplashCheckBox();
	}

	private void updateSplashCheckBox() {
		if (AppPreferences.isSplashScreenShow(hostContext)) {
			showSplashCheckBox.setChecked(true, true);
		} else {
			showSplashCheckBox.setChecked(false, true);
		}
	}

	private void updateDeleteLogCheckBox() {
		if (AppPreferences.isAutomaticallyDeleteLog(hostContext)) {
			deleteLogCheckBox.setChecked(true, true);
		} else {
			deleteLogCheckBox.setChecked(false, true);
		}
	}

	private void updateShowHideCheckBox() {
		if (AppPreferences.isForegroundNotificationOn(hostContext)) {
			showHideNotificationCheckBox.setChecked(true, true);
		} else {
			showHideNotificationCheckBox.setChecked(false, true);
		}
	}

	/**
	 * Runs from both popup sub-option updates, including the first load in initViews. With both
	 * sub-options off, the popup is switched off and written to preferences at once, without
	 * waiting for save, so its snapshot follows. It never switches the popup on.
	 */
	private void disableWindowPopupIfNone() {
		// Example: with all-call on and all-unknown turned off, the popup is left alone. Turning
		// all-call off too makes both false and disables it.
		if (!windowPopupAllCall && !windowPopupAllUnknown) {
			windowPopupEnabled = false;
			AppPreferences.setWindowPopupEnabled(hostContext, windowPopupEnabled);
			windowPopupEnabledOriginal = windowPopupEnabled;
			updateWindowPopupEnabledCheckBox();
		}
	}

	/**
	 * This toggle and the matching toggle and update pairs below only change a working flag and
	 * its checkbox; saveSettings stores them. toggleSchedule, togglePassword and toggleSplash
	 * differ and say so.
	 */
	private void toggleWindowPopupAllCall() {
		windowPopupAllCall = !windowPopupAllCall;
		updateWindowPopupAllCallCheckBox();
	}

	/**
	 * Also runs from initViews, so the popup can be switched off during a load as well as after a
	 * tap.
	 */
	private void updateWindowPopupAllCallCheckBox() {
		if (windowPopupAllCall) {
			windowPopupAllCallCheckBox.setChecked(true, true);
		} else {
			windowPopupAllCallCheckBox.setChecked(false, true);
		}
		disableWindowPopupIfNone();
	}

	private void toggleWindowPopupAllUnknown() {
		windowPopupAllUnknown = !windowPopupAllUnknown;
		updateWindowPopupAllUnknownCheckBox();
	}

	private void updateWindowPopupAllUnknownCheckBox() {
		if (windowPopupAllUnknown) {
			windowPopupAllUnknownCheckBox.setChecked(true, true);
		} else {
			windowPopupAllUnknownCheckBox.setChecked(false, true);
		}
		disableWindowPopupIfNone();
	}

	private void toggleWhitelist() {
		whitelist = !whitelist;
		updateWhitelistCheckBox();
	}

	private void updateWhitelistCheckBox() {
		if (whitelist) {
			whitelistCheckBox.setChecked(true, true);
		} else {
			whitelistCheckBox.setChecked(false, true);
		}
	}

	private void toggleBlockPrivateNumber() {
		blockPrivateNumber = !blockPrivateNumber;
		updateBlockPrivateNumberCheckBox();
	}

	private void updateBlockPrivateNumberCheckBox() {
		if (blockPrivateNumber) {
			blockPrivateNumberCheckBox.setChecked(true, true);
		} else {
			blockPrivateNumberCheckBox.setChecked(false, true);
		}
	}

	/**
	 * Reached from the checkbox only when a country code is stored; otherwise viewClickHandler
	 * opens the chooser.
	 */
	private void toggleInternationalCall() {
		internationalCall = !internationalCall;
		updateInternationalCallCheckBox();
	}

	private void updateInternationalCallCheckBox() {
		if (internationalCall) {
			internationalCallCheckBox.setChecked(true, true);
		} else {
			internationalCallCheckBox.setChecked(false, true);
		}
	}

	private void updateVoicemailCheckBox() {
		if (voicemail) {
			voicemailCheckBox.setChecked(true, true);
		} else {
			voicemailCheckBox.setChecked(false, true);
		}
	}

	private void toggleBlockSeriesCall() {
		blockSeriesCall = !blockSeriesCall;
		updateBlockSeriesCallCheckBox();
	}

	private void updateBlockSeriesCallCheckBox() {
		if (blockSeriesCall) {
			blockSeriesCallCheckBox.setChecked(true, true);
		} else {
			blockSeriesCallCheckBox.setChecked(false, true);
		}
	}

	private void toggleWindowPopupEnabled() {
		windowPopupEnabled = !windowPopupEnabled;
		updateWindowPopupEnabledCheckBox();
	}

	private void updateWindowPopupEnabledCheckBox() {
		if (windowPopupEnabled) {
			windowPopupEnabledCheckBox.setChecked(true, true);
		} else {
			windowPopupEnabledCheckBox.setChecked(false, true);
		}
	}

	private void toggleBatteryBlockAll() {
		batteryBlockAll = !batteryBlockAll;
		updateBatteryBlockAllCheckBox();
	}

	private void updateBatteryBlockAllCheckBox() {
		if (batteryBlockAll) {
			batteryBlockAllCheckBox.setChecked(true, true);
		} else {
			batteryBlockAllCheckBox.setChecked(false, true);
		}
	}

	private void toggleBlockUnknown() {
		blockUnknown = !blockUnknown;
		updateBlockUnknownCheckBox();
	}

	private void updateBlockUnknownCheckBox() {
		if (blockUnknown) {
			blockUnknownCheckBox.setChecked(true, true);
		} else {
			blockUnknownCheckBox.setChecked(false, true);
		}
	}

	private void toggleSound() {
		sound = !sound;
		updateSoundCheckBox();
	}

	/**
	 * Flips the flag only when a PIN already exists. Otherwise PasswordActivity opens in
	 * ENABLE_PINLOCK mode with request 508, and onActivityResult turns the flag on if that returns
	 * RESULT_OK.
	 */
	private void togglePassword() {
		if (AppPreferences.isPasswordSet(hostContext)) {
			password = !password;
			updatePasswordCheckBox();
		} else {
			AppUtils.showToast(hostContext,
					getString(R.string.password_set_first));
			Intent intent = new Intent(hostContext, PasswordActivity.class);
			intent.putExtra("type", AppLock.ENABLE_PINLOCK);
			startActivityForResult(intent, 508);
		}
	}

	/**
	 * Unlike the plain toggles, this goes through applySchedule, which either opens a screen or
	 * writes to preferences.
	 */
	private void toggleSchedule() {
		schedule = !schedule;
		applySchedule();
	}

	private void toggleConfirmDialog() {
		confirmDialog = !confirmDialog;
		updateConfirmDialogCheckBox();
	}

	private void toggleVibration() {
		vibration = !vibration;
		updateVibrationCheckBox();
	}

	private void toggleAutoResponse() {
		autoResponseCall = !autoResponseCall;
		updateAutoResponseCheckBox();
	}

	/**
	 * Turning on opens ScheduleActivity with request 602 without redrawing the checkbox;
	 * onActivityResult then reloads the flag from preferences. Turning off unchecks the box and
	 * writes false at once, so it applies even if the screen is left without saving.
	 */
	private void applySchedule() {
		if (schedule) {
			openScheduleScreen();
		} else {
			scheduleCheckBox.setChecked(false, true);
			AppPreferences.setScheduleBlockingOn(hostContext,
					schedule);
		}
    }

	private void updateScheduleCheckBox() {
		if (schedule) {
			scheduleCheckBox.setChecked(true, true);
		} else {
			scheduleCheckBox.setChecked(false, true);
		}
	}

	private void updateAutoResponseCheckBox() {
		if (autoResponseCall) {
			autoResponseCheckBox.setChecked(true, true);
		} else {
			autoResponseCheckBox.setChecked(false, true);
		}
	}

	private void updateSoundCheckBox() {
		if (sound) {
			soundCheckBox.setChecked(true, true);
		} else {
			soundCheckBox.setChecked(false, true);
		}
	}

	private void updateConfirmDialogCheckBox() {
		if (confirmDialog) {
			confirmDialogCheckBox.setChecked(true, true);
		} else {
			confirmDialogCheckBox.setChecked(false, true);
		}
	}

	private void updatePasswordCheckBox() {
		if (password) {
			passwordCheckBox.setChecked(true, true);
		} else {
			passwordCheckBox.setChecked(false, true);
		}
	}

	private void updateVibrationCheckBox() {
		if (vibration) {
			vibrationCheckBox.setChecked(true, true);
		} else {
			vibrationCheckBox.setChecked(false, true);
		}
	}

	private void toggleShowNotification() {
		showNotification = !showNotification;
		updateShowNotificationCheckBox();
	}

	private void updateShowNotificationCheckBox() {
		if (showNotification) {
			showNotificationCheckBox.setChecked(true, true);
		} else {
			showNotificationCheckBox.setChecked(false, true);
		}
	}

	private void toggleBlockAllNumber() {
		blockAllNumber = !blockAllNumber;
		updateBlockAllNumberCheckBox();
	}

	private void updateBlockAllNumberCheckBox() {
		if (blockAllNumber) {
			blockAllNumberCheckBox.setChecked(true, true);
		} else {
			blockAllNumberCheckBox.setChecked(false, true);
		}
	}

	private void toggleBlockNumber() {
		blockNumber = !blockNumber;
		updateBlockNumberCheckBox();
	}

	private void updateBlockNumberCheckBox() {
		if (blockNumber) {
			blockNumberCheckBox.setChecked(true, true);
		} else {
			blockNumberCheckBox.setChecked(false, true);
		}
	}

	/**
	 * Request code 602 is matched in onActivityResult, which rereads the schedule flag.
	 */
	private void openScheduleScreen() {
		startActivityForResult(new Intent(hostContext,
				ScheduleActivity.class), 602);
	}

	private void showSaveChangesDialog(String title, String message,
									   String okButtonText, String cancelButtonText,
									   boolean isMandatory) {
		// Prompt shown on leaving with unsaved changes. OK saves and closes. Cancel closes without
		// saving, dropping the working flags. isMandatory hides Cancel.
		LayoutInflater inflater = (LayoutInflater) hostContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.delete_custom_dialog_view,
				null);
		RelativeLayout titleBarView = (RelativeLayout) customView
				.findViewById(R.id.title_bar_view);
		View contentsView = customView.findViewById(R.id.contents_view);
		contentsView.setBackgroundDrawable(ThemeManager.getInstance()
				.getDialogBackground(hostContext, -1));
		Button okButton = (Button) customView.findViewById(R.id.ok_button);
		Button cancelButton = (Button) customView
				.findViewById(R.id.cancel_button);
		okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(
				hostContext, -1));
		okButton.setTextAppearance(hostContext,
				ThemeManager.getInstance().getButtonTextAppearance(hostContext,
						-1));
		cancelButton.setBackgroundDrawable(ThemeManager.getInstance()
				.getButtonBackground(hostContext, -1));
		cancelButton.setTextAppearance(hostContext,
				ThemeManager.getInstance().getButtonTextAppearance(hostContext,
						-1));
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.title_textview);
		TextView messageTextView = (TextView) customView
				.findViewById(R.id.message_textview);
		RelativeLayout numberLayout = (RelativeLayout) customView
				.findViewById(R.id.number_layout);
		// The number input in this shared layout is hidden; only the title, message and buttons
		// are used.
		numberLayout.setVisibility(View.GONE);

		// A prompt left open from an earlier back press is dismissed before a new one replaces it.
		if (saveChangesDialog != null) {
			saveChangesDialog.dismiss();
			saveChangesDialog = null;
		}
		saveChangesDialog = new Dialog(hostContext, android.R.style.Theme_Translucent_NoTitleBar);

		saveChangesDialog.setContentView(customView);
		saveChangesDialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(title);

		messageTextView.setText(message);
		if (isMandatory) {
			okButton.setText(okButtonText);
			cancelButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okButtonText);
			cancelButton.setText(cancelButtonText);
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChangesDialog.dismiss();
				// saveSettings writes preferences on the UI thread before finish, so the values
				// are stored even though the screen closes while the task still runs.
				saveSettings();
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				saveChangesDialog.dismiss();
				finish();
			}
		});

        saveChangesDialog.show();

	}

    private void showPasswordDialog(String title, String message,
									String okButtonText, String cancelButtonText,
									boolean isMandatory) {
        // Offers two rows. Each dismisses the dialog and opens PasswordActivity with an AppLock
        // mode and a request code that onActivityResult maps back to a toast.
        LayoutInflater inflater = (LayoutInflater) hostContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.password_custom_dialog,
                null);
        RelativeLayout titleBarView = (RelativeLayout) customView
                .findViewById(R.id.title_bar_view);
        View contentsView = customView.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeManager.getInstance()
                .getDialogBackground(hostContext, -1));
        TextView titleTextView = (TextView) customView
                .findViewById(R.id.title_textview);
        LinearLayout choosePasswordLayout = (LinearLayout) customView
                .findViewById(R.id.choose_password_layout);
        LinearLayout changePasswordLayout = (LinearLayout) customView
                .findViewById(R.id.change_password_layout);

        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        passwordDialog = new Dialog(hostContext, android.R.style.Theme_Translucent_NoTitleBar);

        passwordDialog.setContentView(customView);
        passwordDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);

        choosePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
				// If a PIN already exists the choose row acts as change with request 509;
				// otherwise it enables one with request 501.
				if (AppPreferences.isPasswordSet(hostContext)) {
					Intent intent = new Intent(hostContext,
							PasswordActivity.class);
					intent.putExtra("type", AppLock.CHANGE_PIN);
					startActivityForResult(intent, 509);

				} else {
					Intent intent = new Intent(hostContext,
							PasswordActivity.class);
					intent.putExtra("type", AppLock.ENABLE_PINLOCK);
					startActivityForResult(intent, 501);

				}
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
				Intent intent = new Intent(hostContext,
						PasswordActivity.class);
				intent.putExtra("type", AppLock.CHANGE_PIN);
				// The change row always asks to change the PIN, whether or not one is set.
				startActivityForResult(intent, 503);
            }
        });

        passwordDialog.show();

    }

    /**
     * Runs the BackupOperations updates off the UI thread after saveSettings has already written
     * preferences. The result reports whether those updates completed without throwing.
     */
    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {
        // Taken on the UI thread when the task is made, since onDestroy may clear hostContext
        // while doInBackground runs.
        private final Context context = hostContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Together the two call blocks leave updateCallBlocking called with true when
                // blockNumber or blockAllNumber is true, and with false otherwise. Example:
                // blockNumber false and blockAllNumber true skips the first block's false write,
                // then writes true. Both false writes false twice; both true writes true twice.
                if (blockNumber) {
                    BackupOperations.updateCallBlocking(context,
                            blockNumber);
                } else {
                    if (!blockAllNumber) {
                        BackupOperations
                                .updateCallBlocking(context, false);
                    }
                }
                if (blockAllNumber) {
                    BackupOperations.updateCallBlocking(context,
                            blockAllNumber);
                } else {
                    if (!blockNumber) {
                        BackupOperations
                                .updateCallBlocking(context, false);
                    }
                }
                // SMS follows the same rule with blockNumberSms and blockAllSms through
                // updateSmsBlocking.
                if (blockNumberSms) {
                    BackupOperations.updateSmsBlocking(context,
                            blockNumberSms);
                } else {
                    if (!blockAllSms) {
                        BackupOperations
                                .updateSmsBlocking(context, false);
                    }
                }
                if (blockAllSms) {
                    BackupOperations.updateSmsBlocking(context,
                            blockAllSms);
                } else {
                    if (!blockNumberSms) {
                        BackupOperations
                                .updateSmsBlocking(context, false);
                    }
                }
            } catch (Exception e) {
                // Any exception stops the remaining updates. Those already made are kept, and
                // false is returned so the toast reports an error.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveComplete(result);
        }

        /**
         * hostContext is cleared in onDestroy, so a task that finishes after the screen is gone
         * skips the refresh, broadcast and toast. When doInBackground returned false the toast
         * says so.
         */
        protected void onSaveComplete(Boolean result) {
			if (hostContext != null) {
				// Runs only while the screen exists. AppSetup is initialised again, then
				// settings.update makes this activity's own receiver rerun initViews, which
				// reloads the flags and resets the snapshot to the saved values.
				AppSetup.getInstance().initialize(hostContext);
				super.onPostExecute(result);
				sendBroadcast(new Intent(
						"callblocker.intent.action.settings.update"));
				AppUtils.showToast(hostContext,
						getString(result ? R.string.settings_saved : R.string.error));
			}
		}
    }

    @Override
	public void onBackPressed() {
		// Same rule as a back_view tap: prompt only when the saved confirm-dialog preference is on
		// and a working flag differs; otherwise close at once.
		if (AppPreferences.isConfirmDialog(hostContext)
				&& hasUnsavedChanges()) {
			showSaveChangesDialog(
					getString(R.string.settings_change),
					getString(R.string.settings_change_msg),
					getString(R.string.save), getString(R.string.cancel),
					false);
		} else {
			finish();
		}
	}

	/**
	 * restoreLayout is the restore row and backupLayout the backup row; each passes
	 * "restore" or "backup" under extra_type_for_restore_backup.
	 */
	private void showRestoreBackupDialog(String title, String message,
										 String okButtonText, String cancelButtonText,
										 boolean isMandatory) {
		// Builds the same translucent themed dialog as the other prompts, from
		// restore_backup_custom_dialog, with only the title set.
		LayoutInflater inflater = (LayoutInflater) hostContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.restore_backup_custom_dialog,
				null);
		RelativeLayout titleBarView = (RelativeLayout) customView
				.findViewById(R.id.title_bar_view);
		View contentsView = customView.findViewById(R.id.contents_view);
		contentsView.setBackgroundDrawable(ThemeManager.getInstance()
				.getDialogBackground(hostContext, -1));
		TextView titleTextView = (TextView) customView
				.findViewById(R.id.title_textview);
		LinearLayout restoreLayout = (LinearLayout) customView
				.findViewById(R.id.restore_layout);
		LinearLayout backupLayout = (LinearLayout) customView
				.findViewById(R.id.backup_layout);

		// A dialog left from an earlier call is dismissed first, so onDestroy has only one to
		// close.
		if (restoreBackupDialog != null) {
			restoreBackupDialog.dismiss();
			restoreBackupDialog = null;
		}
		restoreBackupDialog = new Dialog(hostContext, android.R.style.Theme_Translucent_NoTitleBar);

		restoreBackupDialog.setContentView(customView);
		restoreBackupDialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(title);

		restoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreBackupDialog.dismiss();
                // Both rows open the same intermediate activity. The string extra alone tells it
                // which operation to run.
                Intent restoreIntent = new Intent(hostContext,
                        RestoreBackupIntermediateActivity.class);
                restoreIntent.putExtra("extra_type_for_restore_backup",
                        "restore");
                startActivity(restoreIntent);
			}
		});

		backupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreBackupDialog.dismiss();
                Intent backupIntent = new Intent(hostContext,
                        RestoreBackupIntermediateActivity.class);
                backupIntent.putExtra("extra_type_for_restore_backup", "backup");
                startActivity(backupIntent);
			}
		});

		restoreBackupDialog.show();

	}

	/**
	 * Inner receiver, so each branch works directly on this activity's fields. It is registered
	 * once in initViews and removed in onDestroy.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch compares the action with the exact strings added to the filter in
			// initViews.
			String action = intent.getAction();
			if (action.equals("callblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
				applyThemeColors();
			} else if (action.equals("callblocker.intent.action.settings.update")) {
				// Reloading here also retakes the snapshot and drops unsaved toggles. The receiver
				// is not registered again, because actionReceiver is already set.
				initViews();
			} else if (action.equals("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED")) {
				passwordLayout.setVisibility(View.VISIBLE);
			} else if (action.equals("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED")) {
				// Nothing to refresh for this package.
			} else if (action.equals("callblocker.intent.action.SCHEDULE_ENABLED")) {
				// Redraws the schedule checkbox from the stored value after the schedule is turned
				// on, keeping field and box in step.
				schedule = AppPreferences.isScheduleBlockingOn(hostContext);
				updateScheduleCheckBox();
			} else if (action.equals("callblocker.intent.action.REMOVE_ADS_PURCHASED")) {
				setupAds();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cleanup runs only while hostContext is still set. The receiver is unregistered and
		// cleared, every tracked dialog is dismissed, some checkbox fields are dropped, and
		// hostContext is cleared last. SaveSettingsTask checks that cleared field before touching
		// the screen.
		if (hostContext != null) {
			if (actionReceiver != null) {
				hostContext.unregisterReceiver(actionReceiver);
				actionReceiver = null;
			}
			if (saveChangesDialog != null) {
				saveChangesDialog.dismiss();
				saveChangesDialog = null;
			}
			if (spareDialog != null) {
				spareDialog.dismiss();
				spareDialog = null;
			}
			if (restoreBackupDialog != null) {
				restoreBackupDialog.dismiss();
				restoreBackupDialog = null;
			}
			if (autoResponseDialog != null) {
				autoResponseDialog.dismiss();
				autoResponseDialog = null;
			}
            if (passwordDialog != null) {
                passwordDialog.dismiss();
                passwordDialog = null;
            }
			autoResponseCheckBox = null;
			vibrationCheckBox = null;
			showNotificationCheckBox = null;
			blockAllNumberCheckBox = null;
			blockNumberCheckBox = null;
			hostContext = null;
			super.onDestroy();
		}
	}

}
