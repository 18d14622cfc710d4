/*
 * Wraps a BaseAdapter and inserts native express ad rows at the slots an AdPositionCalculator
 * picks. Row counts, item lookups and view types ask the calculator with the NativeAdCache's
 * loaded count, and map every other position back to the wrapped adapter. The adapter observes the
 * cache and calls notifyDataSetChanged on each count change or reset. getItemViewType also starts
 * loading when it meets a slot past the requested count.
 */
package com.android.ads.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class NativeAdAdapter extends BaseAdapter implements AbstractAdHost.AdObserver {

    /**
     * -1 is AdSize's full-width value; this 150 high size is used when the caller passes no size.
     */
    private static final AdSize FULL_WIDTH_AD_SIZE = new AdSize(-1, 150);
    private BaseAdapter wrappedAdapter;
    private AdPositionCalculator positions;
    private NativeAdCache adCache;

    private Context context;
    private AdSize adSize;
    private String adUnitId;

    public NativeAdAdapter(Context context, BaseAdapter wrappedAdapter, String adUnitId, AdSize adSize,
                           AdPositionCalculator positions, ArrayList<String> testDeviceIds) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        this.adUnitId = adUnitId;
        this.adSize = adSize != null ? adSize : FULL_WIDTH_AD_SIZE;
        this.positions = positions;
        this.adCache = new NativeAdCache(context, testDeviceIds);
        // Registered as an observer so that cache changes refresh the list.
        adCache.addObserver(this);
    }

    public BaseAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    /**
     * Adds each new view to the cache at once, then posts its load on the main looper, the i-th
     * after i*2000 ms. Returns the last view created, or null when maxCount is 0.
     */
    private NativeExpressAdView createAds(int maxCount) {
        NativeExpressAdView adView = null;
        for (int i = 0; i < maxCount; i++) {
            adView = NativeAdFactory.createAdView(context, adSize, adUnitId);
            adCache.addAdView(adView);
            final NativeExpressAdView finalAdView = adView;
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adCache.loadAd(finalAdView);
                    }
                }, i * 2000); // stagger ad loads two seconds apart
        }
        return adView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // The ad type is the last one, which getViewTypeCount reserves on top of the wrapped
        // adapter's; case 1 is an ad row. Every other position is mapped back into the wrapped
        // adapter.
        switch (getItemViewType(position) == getViewTypeCount() - 1 ? 1 : 0) {
            default:
                int originalPosition = positions.getOriginalPosition(position, adCache.getAdCount(), wrappedAdapter.getCount());
                v = wrappedAdapter.getView(originalPosition, convertView, parent);
                break;
            case 1:
                int adIndex = positions.getAdIndex(position);
                // With no cached view for this index, a new one is made, queued for loading and
                // returned directly.
                v = adCache.getAdView(adIndex);
                if (v == null) {
                    v = createAds(1);
                }
        }
        return v;
    }

    @Override
    public int getCount() {
        int modifiedCount = 0;
        if (wrappedAdapter != null) {
            int adCount = positions.getAdCount(adCache.getAdCount(), wrappedAdapter.getCount());
            // An empty wrapped adapter gives 0 rows, so no ads appear without content. Example: 14
            // content rows with 3 ads shown give 17.
            modifiedCount = wrappedAdapter.getCount() > 0 ? adCount + wrappedAdapter.getCount() : 0;
        }
        return modifiedCount;
    }

    @Override
    public Object getItem(int position) {
        Object item;
        // Ad slots return the cached ad view itself; other positions return the wrapped item at
        // the mapped position.
        if (positions.isAdPosition(position, adCache.getAdCount())) {
            int adIndex = positions.getAdIndex(position);
            item = adCache.getAdView(adIndex);
        } else {
            int originalPosition = positions.getOriginalPosition(position, adCache.getAdCount(), wrappedAdapter.getCount());
            item = wrappedAdapter.getItem(originalPosition);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when ads are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for ad rows, always at the last index.
        return getWrappedAdapter().getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Runs on every view type lookup, so reaching an unrequested ad slot starts a request.
        preloadAdIfNeeded(position);
        int viewType;
        if (positions.isAdPosition(position, adCache.getAdCount())) {
            viewType = getViewTypeCount() - 1;
        }
        else {
            int originalPosition = positions.getOriginalPosition(position, adCache.getAdCount(), wrappedAdapter.getCount());
            viewType = wrappedAdapter.getItemViewType(originalPosition);
        }
        return viewType;
    }

    private void preloadAdIfNeeded(int position) {
        // Compares with the cache's requested count rather than its loaded count, and asks for one
        // more ad when the slot is within maxCount but at or past that count.
        int available = adCache.getRequestedCount();
        if (positions.isAdAtOrAfter(position, available)) {
            createAds(1);
        }
    }

    public void refreshAds() {
        adCache.resetAds();
    }

    @Override
    public void onAdSizeChanged(int size) {
        notifyDataSetChanged();
    }

    @Override
    public void onAdsReset() {
        notifyDataSetChanged();
    }
}
