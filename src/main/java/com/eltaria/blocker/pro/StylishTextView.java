/*
 * A TextView that always shows the NexaLight font from assets/fonts, applied once when the view is
 * inflated from XML.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StylishTextView extends TextView {

    private Context context;
    private String fontFile;

    public StylishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.fontFile = "NexaLight.ttf";
        applyFont();
    }

    private void applyFont() {
        // Each view loads its own Typeface from assets; a missing font file makes
        // Typeface.createFromAsset throw during inflation.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
        setTypeface(font);

    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
    }

}
