/*
 * Static helpers over the private "ads_prefs" SharedPreferences file that read and write
 * interstitial counters, counter limits and ad unit ids. Every method opens the preferences afresh
 * from the Context it is given, so the static methods share no state beyond that file. The
 * remove-ads flag is not kept here and is read through AppPreferences. Instances only hold a
 * Context until clearContext drops it.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaria.blocker.pro.preferences.AppPreferences;

public class AdPrefs {
	private Context context;
	/**
	 * Defaults returned by getAdCounterA and getAdCounterB when key "3" has never been stored;
	 * they are public and mutable, so changing them changes what those getters return.
	 */
	public static int defaultCounter1 = 1;
	public static int defaultCounter2 = 1;

	public AdPrefs(Context context) {
		this.context = context;
	}

	/**
	 * commit() writes synchronously on the calling thread and its boolean result is ignored, so a
	 * failed write goes unnoticed by the caller.
	 */
	public static void setInterstitial1Counter(Context context, int counter) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("interstitial1_app_counter", counter);
		edit.commit();
	}

	/**
	 * Returns 1 until setInterstitial1Counter has stored a value, so a first read never yields 0.
	 */
	public static int getInterstitial1Counter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getInt("interstitial1_app_counter", 1);
	}

	/** How many Settings visits apart the Settings interstitial shows (the stored counter A). */
	public static int getInterstitial1Limit(Context context) {
		return getAdCounterA(context);
	}

	public static void setInterstitial2Counter(Context context, int counter) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("interstitial2_app_counter", counter);
		edit.commit();
	}

	public static int getInterstitial2Counter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getInt("interstitial2_app_counter", 1);
	}

	/**
	 * Reads key "3"; getAdCounterB reads the same key and differs only in the default it falls
	 * back on.
	 */
	public static int getAdCounterA(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getInt("3", defaultCounter1);
	}

	public static int getAdCounterB(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getInt("3", defaultCounter2);
	}

	/**
	 * Reads the same key with the same default as getPrimaryAdUnitId, so the two always return the
	 * same value.
	 */
	public static String getInterstitialAdUnitId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getString("YOUR_AD_UNIT_ID",
				"YOUR_AD_UNIT_ID");
	}

	public static String getPrimaryAdUnitId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getString("YOUR_AD_UNIT_ID",
				"YOUR_AD_UNIT_ID");
	}

	public static String getBannerAdUnitId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ads_prefs",
				Context.MODE_PRIVATE);
		return prefs.getString("banner1", "YOUR_BANNER_AD_UNIT_ID");
	}

	/** The remove-ads state AppPreferences keeps. */
	public static boolean isAdsDisabled(Context context) {
		return AppPreferences.isRemoveAds(context);
	}

	/**
	 * Only the instance field is cleared; the static methods never use it.
	 */
	public void clearContext() {
		if (context != null) {
			context = null;
		}
	}

}
