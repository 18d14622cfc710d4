/*
 * A TextView that always shows the font from assets/fonts/materialdesignicons-webfont.ttf, applied
 * once in the XML-inflation constructor.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTitleTextview extends TextView{

	private Context context;
	private String fontFile;

	public CustomTitleTextview(Context context,  AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.fontFile = "materialdesignicons-webfont.ttf"; 
		applyFont();
	}

	private void applyFont() {
		// Each view creates its own Typeface from assets, with no cache shared between views.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/"+ fontFile);
		setTypeface(font);

	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}

}
