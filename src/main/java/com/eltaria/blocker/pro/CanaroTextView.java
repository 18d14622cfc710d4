/*
 * TextView for layout XML that loads the bundled font from assets/fonts at construction and uses
 * it as its typeface; setTypeface only forwards to TextView.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CanaroTextView extends TextView {

    private Context context;
    private String fontName;

    public CanaroTextView(Context context, AttributeSet attrs) {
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
