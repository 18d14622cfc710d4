/*
 * Mostly stateless helpers, plus two pieces of shared static state: the one open ProgressDialog,
 * and a weak reference to the layout that last got a banner. canShowAds combines AppPreferences
 * and AdPrefs. loadBannerAd builds an AdView only when both allow it, and updateAdsState later
 * clears that same layout once they no longer do. Other helpers start activities or broadcasts,
 * query system services, and keep lists as '#'-joined strings. They also schedule DownloadService
 * and BootReceiver work through AlarmManager.
 */
package com.eltaria.blocker.pro.preferences;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eltaria.blocker.pro.AdPrefs;
import com.eltaria.blocker.pro.BootReceiver;
import com.eltaria.blocker.pro.DownloadService;
import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.activity.PremiumActivity;
import com.eltaria.blocker.pro.activity.SplashActivity;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Static helpers shared by the screens and services.
 */
public class AppUtils {

    /**
     * Block types for addToBlockList: 0 blocks calls only, 1 blocks SMS only, and 2 blocks both.
     */
    private static final int BLOCK_CALLS = 0;
    private static final int BLOCK_SMS = 1;
    private static final int BLOCK_CALLS_AND_SMS = 2;

    /**
     * At most one dialog is held, because showProgress dismisses the previous one before making a
     * new one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Held weakly so a finished screen's layout can be collected; updateAdsState then finds null
     * and does nothing.
     */
    private static WeakReference<ViewGroup> bannerLayout;

    /** Newest history item first. */
    public static final Comparator<HistoryItem> HISTORY_COMPARATOR = new Comparator<HistoryItem>() {
        @Override
        public int compare(HistoryItem a, HistoryItem b) {
            // Swapped arguments give descending time. Long.compare also avoids the overflow that
            // casting a subtraction to int could hit.
            return Long.compare(b.getTime(), a.getTime());
        }
    };

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the one loading dialog; hideProgress closes it. */
    public static void showProgress(Context context, String message) {
        hideProgress();
        // Indeterminate and not cancelable, so only hideProgress closes it. The context must be
        // able to show a dialog, such as a running activity.
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            // Dismissing fails if the dialog's window is already gone. The exception is dropped
            // and the field is still cleared, so the next show starts fresh.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    public static void openPremiumScreen(Context context) {
        context.startActivity(new Intent(context, PremiumActivity.class));
    }

    /** Opens the premium screen with the boolean extra named (it scrolls to that package). */
    public static void openPurchaseScreen(Context context, String extra) {
        context.startActivity(new Intent(context, PremiumActivity.class).putExtra(extra, true));
    }

    public static void showPremiumRequired(Context context) {
        openPremiumScreen(context);
    }

    public static void showPremiumDialog(Context context) {
        openPremiumScreen(context);
    }

    public static void showUpgradeDialog(Context context) {
        openPremiumScreen(context);
    }

    public static void closeMenu(FloatingActionMenu menu) {
        if (menu != null) {
            menu.close(true);
        }
    }

    public static void showMoreOptions(View moreOptionLayout) {
        if (moreOptionLayout != null) {
            moreOptionLayout.setVisibility(View.VISIBLE);
        }
    }

    public static boolean canShowAds(Context context) {
        // Both must agree: AppPreferences must want ads, and AdPrefs must not have them disabled.
        return AppPreferences.isAdsNeedsToShow(context) && !AdPrefs.isAdsDisabled(context);
    }

    public static boolean isInterstitialEnabled(Context context) {
        return AppPreferences.isInterstitialShow(context);
    }

    /** Hides the banner shown last once ads are no longer to be shown (remove-ads or pro bought). */
    public static void updateAdsState(Context context) {
        ViewGroup layout = bannerLayout != null ? bannerLayout.get() : null;
        // This only clears the banner. If ads become allowed again, a new loadBannerAd is needed
        // to show one.
        if (layout != null && !canShowAds(context)) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    public static void loadBannerAd(Context context, final ViewGroup layout, String adUnitId) {
        if (layout == null) {
            return;
        }
        // Clearing first means repeated calls never stack two AdViews in the layout.
        layout.removeAllViews();
        // When no ads are allowed or no unit id is given, the layout is hidden and not remembered.
        if (!canShowAds(context) || TextUtils.isEmpty(adUnitId)) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Remembered before the load so updateAdsState can clear the layout even while the ad is
        // still loading.
        bannerLayout = new WeakReference<ViewGroup>(layout);
        AdView adView = new AdView(context);
        // A fixed banner size of 320 by 50 dp.
        adView.setAdSize(new AdSize(320, 50));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The layout keeps its earlier visibility until an ad actually loads, and a failed
                // load leaves it as it was.
                layout.setVisibility(View.VISIBLE);
            }
        });
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void setupBannerAd(Context context, ViewGroup layout, boolean adsDisabled) {
        // The caller's flag overrides the preferences. When the flag is false, loadBannerAd still
        // checks canShowAds.
        if (adsDisabled) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            return;
        }
        loadBannerAd(context, layout, AdPrefs.getBannerAdUnitId(context));
    }

    public static void setBadgeCount(Context context, int count) {
        // Broadcasts the count with this package and SplashActivity's class name; if no receiver
        // handles the action, nothing happens.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", SplashActivity.class.getName());
        context.sendBroadcast(intent);
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission. The number goes into the
        // tel: URI as given.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendMessage(Context context, String number) {
        // Opens a messaging app addressed to the number, without sending anything.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static int getDefaultBlockType() {
        return BLOCK_CALLS_AND_SMS;
    }

    public static void addToBlockList(Context context, String number, String name, int type) {
        // The type decides the two flags. For example, BLOCK_SMS gives calls false and SMS true,
        // and any value other than 0 or 1 blocks both. The broadcast that follows tells receivers
        // the list has changed.
        DatabaseHelper.addBlockEntry(context, number, name, type != BLOCK_SMS, type != BLOCK_CALLS);
        context.sendBroadcast(new Intent("callblocker.intent.action.BLAOCK_LIST_UPDATED"));
    }

    /** Items are kept '#'-joined in one preference string. */
    public static ArrayList<String> parseList(String joined) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            // Empty pieces are dropped, so "a##b#" gives [a, b]. Items themselves must not contain
            // '#'.
            for (String item : Arrays.asList(joined.split("#"))) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static String joinList(ArrayList<String> list) {
        // Null gives an empty string, which parseList reads back as an empty list.
        return list == null ? "" : TextUtils.join("#", list);
    }

    public static String formatCurrentDate(String pattern) {
        // Uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getToneTitle(Context context, String tone) {
        // An empty string or the literal "Default" comes back unchanged. Any other value is read
        // as a ringtone URI and its title returned, or the string itself if no ringtone is found.
        if (TextUtils.isEmpty(tone) || tone.equals("Default")) {
            return tone;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(tone));
        return ringtone != null ? ringtone.getTitle(context) : tone;
    }

    public static String formatDialCode(String dialCode) {
        // Removes spaces and adds a leading plus when it is missing. Example: "44 20" gives
        // "+4420", while null or blank gives "".
        String code = dialCode == null ? "" : dialCode.replace(" ", "");
        return code.startsWith("+") || code.length() == 0 ? code : "+" + code;
    }

    public static int timeToId(long time) {
        // For non-negative times the result is in 0 to Integer.MAX_VALUE - 1. Times exactly
        // Integer.MAX_VALUE apart give the same value.
        return (int) (time % Integer.MAX_VALUE);
    }

    public static boolean isFirstRun() {
        // Reads through the application context, so it can be called where no Context is at hand.
        return AppPreferences.isFirstUser(CallBlockerApplication.getAppContext());
    }

    public static boolean isTelephonySupported(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices with no phone radio report PHONE_TYPE_NONE, so they count as unsupported.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no active network or the active one is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares against the full class name, so serviceName must be fully qualified.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static PendingIntent serviceAlarmIntent(Context context) {
        // The same request code, component and action every time. So scheduleAlarm and cancelAlarm
        // refer to one matching PendingIntent, and a new schedule replaces the old one.
        return PendingIntent.getService(context, 0, new Intent(context, DownloadService.class)
                .setAction("android.action.callblocker.create.map"), 0);
    }

    /** Every interval DownloadService rebuilds the contacts map (AppSetup.createMap). */
    public static void scheduleAlarm(Context context, long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is one interval from now, then every interval, waking the device. Example:
        // 3600000 ms gives an hourly rebuild.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                serviceAlarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(serviceAlarmIntent(context));
    }

    /** After the delay, BootReceiver shows the blocked-count notification again as a reminder. */
    public static void scheduleReminder(Context context, long delay) {
        // An explicit intent, so only BootReceiver receives it. Scheduling again with the same
        // intent replaces the pending reminder.
        Intent intent = new Intent(context, BootReceiver.class).setAction("android.intent.action.USER_PRESENT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                PendingIntent.getBroadcast(context, 1, intent, 0));
    }

    public static long getFreeSpace() {
        // Free bytes on primary external storage; getAvailableBytes needs API level 18.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /** The file an update download is saved to, in the public download folder. */
    public static File getDownloadFile(String url, String fileName) {
        // A missing name falls back to the URL's last path segment; for example, a URL ending in
        // /files/app.apk gives "app.apk". If neither gives a name, the result is null.
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the download folder when it is absent; the file itself is not created here.
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
