/*
 * Holds the shared state of an ad source: counts of requested and loaded ads, a weak reference to
 * a context, test device ids and a list of observers. resetAds zeroes both counts and sends a
 * reset. notifyObservers posts each change to the main looper, so observers run on the UI thread,
 * and a negative value stands for reset. buildAdRequest turns the test device ids into an
 * AdRequest.
 */
package com.android.ads.list;

import android.content.Context;
import android.os.Handler;

import com.eltaria.blocker.pro.preferences.Logger;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAdHost {

    //コールバック呼び出し用のインターフェースを定義
    public interface AdObserver {
        /**
         * Receives the loaded ad count after a change has been posted to the main thread.
         */
        void onAdSizeChanged(int size);
        void onAdsReset();
    }

    //インタフェースを実装したクラスのリストを用意
    protected List<AdObserver> observers;

    protected int adCount;
    protected int requestedCount;
    /**
     * Held weakly so the host does not keep the context alive; once it is cleared, notifications
     * are dropped without error.
     */
    protected WeakReference<Context> contextRef;

    protected ArrayList<String> testDeviceIds;

    // getter

    public ArrayList<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public synchronized int getAdCount() {
        return adCount;
    }

    //リストのリセット
    public synchronized void resetAds() {
        // Requested and loaded counts are cleared under the same lock that getAdCount takes.
        requestedCount = 0;
        adCount = 0;
        // -1 is the reset signal, which notifyObservers turns into onAdsReset.
        notifyObservers(-1);
    }

    //登録された各AdObserverへメインスレッドで通知する（負の値はリセット）
    protected void notifyObservers(final int loadedCount) {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        try {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdObserver observer : observers) {
                        if (loadedCount < 0) {
                            observer.onAdsReset();
                        } else {
                            observer.onAdSizeChanged(loadedCount);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log("notifyObserversOfAdSizeChange-->" + e.getMessage());
        }
    }

    protected synchronized AdRequest buildAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();

        // Every id from getTestDeviceIds is added, so the list must be set before a request is
        // built.
        for (String deviceId : this.getTestDeviceIds()) {
            builder.addTestDevice(deviceId);
        }

        return builder.build();

    }
}
