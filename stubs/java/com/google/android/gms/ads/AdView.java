// Stand-in for Google Mobile Ads' AdView (not served): a banner showing a plain placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
