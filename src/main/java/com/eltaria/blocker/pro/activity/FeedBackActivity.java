/*
 * Collects a message and hands it to a mail app through a mailto ACTION_SENDTO intent that carries
 * a subject and the text as the body. The screen closes only when an app accepts the intent.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.AppUtils;

/**
 * Composes a feedback mail: Send opens a mail app with the typed message.
 */
public class FeedBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.feedback);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText feedbackEditText = (EditText) findViewById(R.id.feedback_edittext);
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				// A mailto data uri with ACTION_SENDTO limits the handlers to mail apps.
				intent.setData(Uri.parse("mailto:" + getString(R.string.feedback_email)));
				// The subject is the feedback subject and the app name joined by a space.
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject) + " " + getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, feedbackEditText.getText().toString());
				try {
					startActivity(intent);
					// Reached only if startActivity did not throw, so the screen closes only once
					// a mail app has opened.
					finish();
				} catch (ActivityNotFoundException e) {
					// With no app for mailto the screen stays open, so the typed text is kept.
					AppUtils.showToast(FeedBackActivity.this, getString(R.string.feedback_no_email_client));
				}
			}
		});
	}
}
