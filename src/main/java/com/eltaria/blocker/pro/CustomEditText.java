/*
 * An EditText that always shows the font from assets/fonts/materialdesignicons-webfont.ttf, set
 * once when the view is inflated from XML.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

	private Context context;
	private String fontFile;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.fontFile = "materialdesignicons-webfont.ttf"; 
		applyFont();
	}

	private void applyFont() {
		// The font is loaded from assets again for every view that is built; if the file is
		// missing, Typeface.createFromAsset throws and inflation fails.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/"+ fontFile);
		setTypeface(font);

	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}
}
