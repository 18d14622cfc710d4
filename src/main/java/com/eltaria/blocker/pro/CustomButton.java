/*
 * Button that applies the bundled font from assets/fonts in both constructors, whether built in
 * code or from layout XML. Each instance loads the typeface from assets again; setTypeface only
 * forwards to Button.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    private Context context;
    private String fontName;

    public CustomButton(Context context) {
        super(context);

        this.context = context;
        this.fontName = "materialdesignicons-webfont.ttf";
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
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
