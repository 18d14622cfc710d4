/*
 * Decides where the app goes at launch. On a first run it records the install time; for a
 * returning user it flags the rate dialog. It then either shows a layout with the version for two
 * seconds or moves on at once. Both paths end in navigateNext, which sends first users to the
 * welcome screens, users with a PIN to the PIN screen, and everyone else home. This activity
 * closes unless it is waiting for the PIN result, and devices without telephony only get a toast.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.AppSetup;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;

/**
 * Launcher activity of the application. It optionally shows
 * the splash screen with the installed version and then
 * routes the user to the next screen.
 **/
public class SplashActivity extends Activity
{
  private Context context;
  private View splashView;
  private TextView versionTextView;
  
  /**
   * Any message runs navigateNext. The only one ever sent is what 1, posted with a delay by
   * setupSplash, and onDestroy removes it so navigation can't fire after the activity is gone.
   */
  private Handler splashHandler = new Handler()
  {
    @Override
    public void handleMessage( Message msg )
    {
      navigateNext();
    }
  };

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    context = SplashActivity.this;

    // The rate dialog is only flagged for a returning user who has not been asked yet; a first
    // user just gets the current time stored as the install time.
    if ( AppPreferences.isFirstUser( context ) )
    {// First time user
      AppPreferences.setInstallTime( context, System.currentTimeMillis() );
    }
    else
    {// Existing User
      Context appContext = CallBlockerApplication.getAppContext();
      if ( !AppPreferences.isRatingAsked( appContext ) )
      {
        AppPreferences.setShowRateDialog( appContext, true );
      }
    }

    // Check for the splash screen preference.
    // If it's not set, navigate to the
    // next screen directly.
    if ( AppPreferences.isSplashScreenShow( context ) )
    {
      setContentView( R.layout.splash_layout );
      setupSplash();
    }
    else
    {
      // Theme setup runs on both branches before any next screen is started.
      AppSetup.getInstance().initialize( context );
      navigateNext();
    }
  }

  /**
   * This method gets the splash screen
   * views, shows the version and starts
   * the handler that navigates to the
   * next screen after two seconds.
   */
  private void setupSplash()
  {
    AppSetup.getInstance().initialize( context );

    splashView = findViewById( R.id.splash_screen_view );
    versionTextView = (TextView) findViewById( R.id.version_code_textview );
    String versionText = "";

    try
    {
      // The label is the version string resource, a space and this package's versionName; if the
      // package lookup fails, the text view keeps its layout text.
      versionText = getString( R.string.version ) + " "
          + context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES ).versionName;
      versionTextView.setText( versionText );
    }
    catch ( PackageManager.NameNotFoundException e )
    {
      e.printStackTrace();
    }

    // A 2000 ms delay keeps the splash on screen for two seconds before handleMessage navigates.
    splashHandler.sendEmptyMessageDelayed( 1, 2000 );
  }

  private void navigateNext()
  {
    if ( AppUtils.isTelephonySupported( context ) )
    {
      if ( AppPreferences.isFirstUser( context ) )
      {
        AppUtils.scheduleReminder( context, 432000000L );

        // Show the welcome screens to the first user.
        startActivity( new Intent( context, WelcomeActivity.class ) );
        finish();
      }
      else
      {
        // Check for existing user and preferences available
        if ( AppPreferences.isPrefsAvailable( context ) )
        {
          // The PIN screen is only used when a password is both enabled and set. It is started for
          // a result, so this activity stays open until onActivityResult decides.
          if ( AppPreferences.isPasswordEnabled( context ) && AppPreferences.isPasswordSet( context ) )
          {
            Intent pwdIntent = new Intent( context, PasswordActivity.class );
            pwdIntent.putExtra( "type", AppLock.UNLOCK_PIN );
            startActivityForResult( pwdIntent, 502 );
          }
          else
          {
            startActivity( new Intent( context, HomeActivity.class ) );
            finish();
          }
        }
        else
        {
          startActivity( new Intent( context, HomeActivity.class ) );
          finish();
        }
      }
    }
    else
    {
      AppUtils.showToast( context, getString( R.string.telephony_not_supported ) );
      finish();
    }
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );

    // Any result other than RESULT_OK, such as backing out of the PIN screen, closes this activity
    // without reaching home; an OK result only counts for request 502.
    if ( resultCode == RESULT_OK )
    {
      if ( 502 == requestCode )
      {
        startActivity( new Intent( context, HomeActivity.class ) );
        finish();
      }
    }
    else
    {
      finish();
    }
  }

  @Override
  protected void onDestroy()
  {
    // The null check makes the cleanup run only once, since context is cleared at its end.
    if ( context != null )
    {
      if ( splashHandler != null )
      {
        splashHandler.removeMessages( 1 );
        splashHandler.removeMessages( 2 );
        splashHandler = null;
      }

      splashView = null;
      versionTextView = null;
      context = null;
    }
    
    super.onDestroy();
  }
}
