/*
 * TextView for layout XML that applies the bundled font from assets/fonts at construction.
 * Typeface.createFromAsset throws when the asset is missing, so the view then fails to build.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomDescriptionTextview extends TextView {

    private Context context;
    private String fontName;

    public CustomDescriptionTextview(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.fontName = "materialdesignicons-webfont.ttf";
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        setTypeface(typeface);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
