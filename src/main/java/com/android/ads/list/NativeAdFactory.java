/*
 * Builds one NativeExpressAdView with the given size and ad unit id, laid out to fill the list
 * row's width and wrap its height; it is not loaded here.
 */
package com.android.ads.list;

import android.content.Context;
import android.widget.AbsListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAdFactory {

    public static NativeExpressAdView createAdView(Context context, AdSize adSize, String adUnitId) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);

        return adView;
    }

}
