/*
 * Keeps the native ad views handed to it and turns each successful load into an observer
 * notification that carries the running loaded count. addAdView registers a view and raises the
 * requested count. loadAd attaches a listener and starts the request. resetAds drops the views
 * before the inherited reset. The view list and both counters are changed only while holding this
 * object's monitor, but observers are notified after that lock is released.
 */
package com.android.ads.list;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NativeAdCache extends AbstractAdHost {

    // requestedCount counts the views requested, adCount the ones loaded
    private final ArrayList<NativeExpressAdView> adViews = new ArrayList<>();

    public NativeAdCache(Context context, ArrayList<String> testDeviceIds) {
        observers = new ArrayList<>();
        contextRef = new WeakReference<>(context);
        // A null list of test device ids becomes an empty list, so this field is never null.
        this.testDeviceIds = testDeviceIds != null ? testDeviceIds : new ArrayList<String>();
    }

    public void addObserver(AdObserver observer) {
        observers.add(observer);
    }

    public synchronized void addAdView(NativeExpressAdView adView) {
        adViews.add(adView);
        requestedCount++;
    }

    public synchronized int getRequestedCount() {
        return requestedCount;
    }

    public synchronized NativeExpressAdView getAdView(int index) {
        // An index outside the list, including a negative one, gives null instead of throwing.
        return index >= 0 && index < adViews.size() ? adViews.get(index) : null;
    }

    public void loadAd(final NativeExpressAdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                int count;
                synchronized (NativeAdCache.this) {
                    // a view dropped by resetAds no longer counts
                    if (!adViews.contains(adView)) {
                        return;
                    }
                    count = ++adCount;
                }
                // Notifying after the lock is released keeps observer code from running while this
                // object is locked; count is the value taken under the lock, so two loads
                // finishing together pass different counts.
                notifyObservers(count);
            }
        });
        adView.loadAd(buildAdRequest());
    }

    @Override
    public synchronized void resetAds() {
        // This runs under the same lock as the check in onAdLoaded, so a load that finishes late
        // is either counted before the reset or dropped after it.
        adViews.clear();
        super.resetAds();
    }
}
