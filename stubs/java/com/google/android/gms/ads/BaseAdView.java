// Stand-in for Google Mobile Ads' BaseAdView (not served): loadAd shows a plain placeholder ad and tells the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class BaseAdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignores the id, unlike the real view, which stores it and needs it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always succeeds on the next main-looper turn with no network request; the real view can
     * report failure through onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                requestLayout();
                invalidate();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null || adSize.getWidth() < 0 ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec);
        int height = !loaded || adSize == null ? 0 : (int) (adSize.getHeight() * density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        paint.setColor(Color.rgb(255, 224, 130));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
