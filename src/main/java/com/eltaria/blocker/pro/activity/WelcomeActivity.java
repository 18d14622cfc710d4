/*
 * Shows a one-time welcome screen whose message is the welcome_message string with the app name
 * filled in, then routes the user onward. The done button and viewClickHandler both lead to
 * navigateNext, which clears the first-user flag and picks the next screen. If preferences exist
 * and a PIN is both enabled and set, it starts PasswordActivity for a result and waits in
 * onActivityResult; otherwise it opens HomeActivity and finishes. initViews must run before
 * applyTheme, because applyTheme colours the menu and buttons that initViews looks up.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

public class WelcomeActivity extends Activity
{
	private Context context;
	private TextView doneButton;
	private TextView messageTextView;
	private FloatingActionButton watchButton;
	private FloatingActionButton moreInfoButton;
	private FloatingActionMenu welcomeMenu;
	private RelativeLayout rootView;
	private RelativeLayout titleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		
		context = this;
		// Views are looked up here before applyTheme, which would hit null fields for the menu and
		// buttons otherwise.
		initViews();
		
		applyTheme();
	}//end onCreate method

	/**
	 * Both recognised ids lead to the same navigation; a click on any other view is ignored.
	 */
	public void viewClickHandler(View view)
	{
		if (view.getId() == R.id.back_view)
		{
			navigateNext();
		}//end if statement
		else if(view.getId() == R.id.im_done)
		{
			navigateNext();
		}//end if statement
	}//end viewClickHandler
	
	private void navigateNext()
	{
		// The flag is cleared before any branch, so the welcome is marked as seen whichever screen
		// comes next.
		AppPreferences.setFirstUser(context, false);
		if (AppPreferences.isPrefsAvailable(context)) {

			/* when a password is enabled and set,
			show the Password activity first */
			if (AppPreferences.isPasswordEnabled(context) && AppPreferences.isPasswordSet(context)) {
				// The PIN screen is opened in unlock mode, and HomeActivity only opens after it
				// returns OK.
				Intent intent = new Intent(context, PasswordActivity.class);
				intent.putExtra("type",
						AppLock.UNLOCK_PIN);
				// Request code 502 must match the check in onActivityResult, or a successful
				// unlock would never reach HomeActivity.
				startActivityForResult(intent,
						502);
				
			} else {
				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from HomeActivity
				// does not return to the welcome.
				finish();
				
			}
			
		}else
		{
			Intent intent = new Intent(context, HomeActivity.class);
			startActivity(intent);
			finish();
		}//end else
	}//end navigateNext method
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as the user backing out of the PIN screen, closes this
		// screen without opening HomeActivity.
		if (resultCode != RESULT_OK) {
			finish();
		}else
		{
			// On an OK result only request 502 leads on; an OK result for any other code leaves
			// this screen open.
			if (502 == requestCode) {
				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
				finish();
				
				}
			
		}//end else
	}//end onActivityResult method

	private void initViews()
	{
		welcomeMenu = (FloatingActionMenu)findViewById(R.id.welcome_floatingmenu);
		messageTextView = (TextView)findViewById(R.id.message_textview);
		
		StringBuilder builder = new StringBuilder();
		// The app name is substituted into the format placeholder of welcome_message.
		builder.append(String.format(getString(R.string.welcome_message), getString(R.string.app_name)));
		messageTextView.setText(builder.toString());
		
		doneButton = (TextView)findViewById(R.id.im_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateNext();
			}//end onClick method
		});//end setOnClickListener
		
		watchButton = (FloatingActionButton)findViewById(R.id.watch_button);
		watchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(""));
					startActivity(intent);
                    
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});//end setOnClickListener method
		
		moreInfoButton = (FloatingActionButton)findViewById(R.id.moreinfo_button);
		moreInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(""));
					startActivity(intent);
	           
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});//end setOnClickListener
		// The menu and both buttons get listeners but are then hidden, so they cannot be tapped;
		// applyTheme still colours them.
		moreInfoButton.setVisibility(View.GONE);
		watchButton.setVisibility(View.GONE);
		welcomeMenu.setVisibility(View.GONE);
		
	}//end initViews method

	private void applyTheme()
	{
		// Each layout is looked up only while its field is still null, so repeated calls reuse the
		// found views.
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}//end if statement

		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}//end if statement

		// Every colour comes from the ThemeManager singleton, with -1 passed as the second
		// argument in every call.
		titleBarView.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(context,
				-1));
		rootView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor(context,
				-1));
		
		welcomeMenu.setMenuButtonColorNormal(ThemeManager.getInstance().getPrimaryColor(context, -1));
		welcomeMenu.setMenuButtonColorPressed(ThemeManager.getInstance().getPrimaryColor(context, -1));
		welcomeMenu.setMenuButtonColorRipple(ThemeManager.getInstance().getPrimaryColor(context, -1));
		
		moreInfoButton.setColorNormal(ThemeManager.getInstance().getPrimaryColor(context, -1));
		moreInfoButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(context, -1));
		moreInfoButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(context, -1));
		
		watchButton.setColorNormal(ThemeManager.getInstance().getPrimaryColor(context, -1));
		watchButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(context, -1));
		watchButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(context, -1));

	}//end applyTheme method

	@Override
	protected void onDestroy()
	{
		if (context == null)
			return;
		
		// Releases the view and context references when the activity is destroyed.
		titleBarView = null;
		rootView = null;
		watchButton = null;
		moreInfoButton = null;
		context = null;
		super.onDestroy();
	}//end onDestroy method
}//end WelcomeActivity class
