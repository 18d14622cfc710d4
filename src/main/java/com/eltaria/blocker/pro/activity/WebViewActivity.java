/*
 * Shows one web page whose address and title arrive as intent extras, with a progress bar that
 * follows page loads. Links the page opens are routed by scheme or file ending. Dial, SMS, share
 * and media links go to other apps through intents, document files are reopened through an online
 * viewer, and anything else loads in place. The WebView's history is saved across recreation, back
 * and forward arrows walk it, and onDestroy tears the WebView down.
 */
package com.eltaria.blocker.pro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.ThemeManager;

import java.lang.reflect.Field;
import java.net.URLDecoder;

/**
 * Handles the load and display
 * of a web page passed by url.
 */
@SuppressWarnings("deprecation")
public class WebViewActivity extends Activity
{
  private Context context;
  private WebView webView;
  private String url;
  private ProgressBar progressBar;
  /**
   * Pending file chooser callback; onActivityResult hands it one result and then clears it.
   */
  private ValueCallback<Uri> fileCallback;

  private String pageTitle;
  private TextView titleView;
  View bottomView;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.webview_layout );

    context = WebViewActivity.this;
    Bundle extras = getIntent().getExtras();

    if ( extras != null )
    {
      url = extras.getString( "webview_url" );
      pageTitle = extras.getString( "webview_title" );
    }
    else
    {
      finish();
    }

    // initViews must run first: it finds webView and titleView, which the later steps use, and
    // shows the pageTitle read from the extras above.
    initViews();
    onCalled();

    setupTitleBar();

    // On recreation the saved history is restored instead of calling loadPage, so the progress bar
    // starts hidden. The clients are not part of the saved state, so both paths attach them.
    if ( savedInstanceState != null )
    {// Restore web view state.
      webView.restoreState( savedInstanceState );

      // Re-attach the web clients
      setupWebClients();

      if ( progressBar != null )
      {
        progressBar.setVisibility( View.GONE );
      }
    }
    else
    {// Load the requested page.
      setupWebClients();
      loadPage();

      if ( progressBar != null )
      {
        progressBar.setVisibility( View.VISIBLE );
      }
    }
  }

  private void onCalled()
  {
  }

  /**
   * Initializes and sets the views with id's.
   */
  private void initViews()
  {
    webView = (WebView) findViewById( R.id.webview );
    webView.setBackgroundColor( Color.TRANSPARENT );
    progressBar = (ProgressBar) findViewById( R.id.webview_progressbar );
    titleView = (TextView) findViewById( R.id.title );
    titleView.setText( pageTitle );
    
    bottomView = findViewById( R.id.bottomLinear_view );
    bottomView.setVisibility( View.GONE );
    
    View backView = findViewById( R.id.back_view );
    backView.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View view )
      {
        finish();
      }
    } );
  }

  /**
   * Loads the requested url.
   */
  private void loadPage()
  {
    webView.loadUrl( url );
  }

  /**
   * Delivers the returned uri to
   * the pending callback.
   */
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    if ( requestCode == 1 && fileCallback != null )
    {
      // A cancelled chooser or missing data gives null, and the callback is still invoked so the
      // page is not left waiting. It is then cleared so it fires only once.
      Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
      fileCallback.onReceiveValue( result );
      fileCallback = null;
    }
  }

  /**
   * Saves the web view state on orientation change.
   */
  @Override
  protected void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );

    // Backup the web view state
    webView.saveState( outState );
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void configureSettings()
  {
    // Any failure among these settings is swallowed, leaving the settings applied before it in
    // place.
    try
    {
      WebSettings webSettings = webView.getSettings();
      // The later setCacheMode call, LOAD_CACHE_ELSE_NETWORK, is the mode in effect when this
      // method returns.
      webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
      webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
      webSettings.setBuiltInZoomControls( true );
      webSettings.setAppCacheEnabled( true );
      webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
      // 8 * 1024 * 1024 = 8,388,608 bytes for the application cache.
      webSettings.setAppCacheMaxSize( 8 * 1024 * 1024 );
      webSettings.setJavaScriptEnabled( true );

      // From Honeycomb on, the on-screen zoom buttons are turned on by a setting.
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
      {
        webSettings.setDisplayZoomControls( true );
      }
      else
      {
        // Use reflection to install visible zoom controls on older versions.
        try
        {
          // On older versions a new ZoomButtonsController with visible controls is written into
          // the WebView's private field by reflection. Each failure is only logged and leaves the
          // default controls.
          Field zoomControllerField = WebView.class.getDeclaredField( "mZoomButtonsController" );
          zoomControllerField.setAccessible( true );
          ZoomButtonsController zoomController = new ZoomButtonsController( webView );
          zoomController.getZoomControls().setVisibility( View.VISIBLE );

          try
          {
            zoomControllerField.set( webView, zoomController );
          }
          catch ( IllegalArgumentException e )
          {
            e.printStackTrace();
          }
          catch ( IllegalAccessException e )
          {
            e.printStackTrace();
          }
        }
        catch ( SecurityException e )
        {
          e.printStackTrace();
        }
        catch ( NoSuchFieldException e )
        {
          e.printStackTrace();
        }
      }

    }
    catch ( Exception e )
    {

    }
  }

  /**
   * Setup the web view client and listeners 
   * to override default web page loading.
   */
  public void setupWebClients()
  {
    WebSettings settings = webView.getSettings();

    // Failures here are ignored so the clients below are always attached.
    try
    {
      settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
      configureSettings();
    }
    catch ( Exception e )
    {
      // Ignore it.
    }

    webView.setWebViewClient( new WebViewClient()
    {
      @Override
      public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
      {
        if ( progressBar != null )
        {
          progressBar.setVisibility( View.GONE );
        }
      }

      @Override
      public void onPageStarted( WebView view, String url, Bitmap favicon )
      {
        if ( progressBar != null )
        {
          progressBar.setVisibility( View.VISIBLE );
        }
      }

      @Override
      public void onPageFinished( WebView view, String url )
      {
        if ( progressBar != null )
        {
          progressBar.setVisibility( View.GONE );
        }
      }

      // Special handling only runs while a network is reported available. Offline, the progress
      // bar is hidden and the WebView loads the link itself. Returning true means this code took
      // over and the WebView does not load the url.
      @Override
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
        if ( AppUtils.isNetworkAvailable( context ) )
        {
          try
          {
            // Checks run in order, the first match wins, and endsWith is case sensitive. For
            // example, 'file.PDF' matches no ending and falls through to the default load.
            if ( url.startsWith( "tel:" ) )
            {
              Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ) );
              startActivity( intent );
            }
            else if ( url.endsWith( ".pdf" ) || url.endsWith( ".txt" ) || url.endsWith( ".zip" ) || url.endsWith( ".rar" ) || url.endsWith( ".xls" ) || url.endsWith( ".xlsx" )
                || url.endsWith( ".doc" ) || url.endsWith( ".docx" ) || url.endsWith( ".pages" ) || url.endsWith( ".ai" ) || url.endsWith( ".ppt" ) || url.endsWith( ".pptx" )
                || url.endsWith( ".dxf" ) || url.endsWith( ".svg" ) || url.endsWith( ".psd" ) || url.endsWith( ".tiff" ) || url.endsWith( ".ttf" ) || url.endsWith( ".xps" )
                || url.endsWith( ".eps" ) || url.endsWith( ".ps" ) )
            {
              // Document files are not opened directly; the encoded address is passed to an online
              // viewer loaded in this same WebView.
              webView.loadUrl( "https://docs.google.com/viewer?url=" + Uri.encode( url ) );
            }
            else if ( url.startsWith( "sms:" ) )
            {
              Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( url ) );
              startActivity( intent );
            }
            else if ( url.startsWith( "share:" ) )
            {
              // For 'share:abc%20d' the split gives ["share", "abc%20d"], and decoding yields 'abc
              // d', which is appended to the share text. A url with nothing after the colon
              // throws; the error is caught and logged, and the link still counts as handled.
              String[] splittedArr = url.split( ":" );

              String videoId = null;
              try
              {
                videoId = URLDecoder.decode( splittedArr[1], "UTF-8" );
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.setType( "text/plain" );
                sendIntent.putExtra( Intent.EXTRA_TEXT, "http://www.youtube.com/watch?v=" + videoId );
                sendIntent.putExtra( Intent.EXTRA_SUBJECT, "Interesting for you, check this!" );
                startActivity( Intent.createChooser( sendIntent, getString( R.string.share_title ) ) );
              }
              catch ( Exception e1 )
              {
                e1.printStackTrace();
              }
            }
            else if ( url.endsWith( ".jpg" ) || url.endsWith( ".png" ) || url.endsWith( ".PNG" ) || url.endsWith( ".JPG" ) || url.endsWith( ".gif" ) || url.endsWith( ".GIF" )
                || url.endsWith( ".jpeg" ) || url.endsWith( ".JPEG" ) )
            {
              // Media links open in an outside app chosen by MIME type.
              Intent intent = new Intent( Intent.ACTION_VIEW );
              intent.setDataAndType( Uri.parse( url ), "image/*" );
              startActivity( intent );
            }
            else if ( url.endsWith( ".mp3" ) || url.endsWith( ".MP3" ) )
            {
              Intent intent = new Intent( Intent.ACTION_VIEW );
              intent.setDataAndType( Uri.parse( url ), "audio/mp3" );
              startActivity( intent );
            }
            else if ( url.endsWith( ".mp4" ) || url.endsWith( ".MP4" ) )
            {
              Intent intent = new Intent( Intent.ACTION_VIEW );
              intent.setDataAndType( Uri.parse( url ), "video/mp4" );
              startActivity( intent );
            }
            else if ( url.endsWith( ".3gp" ) )
            {
              Intent intent = new Intent( Intent.ACTION_VIEW );
              intent.setDataAndType( Uri.parse( url ), "video/3gp" );
              startActivity( intent );
            }
            else
            {
              return super.shouldOverrideUrlLoading( view, url );
            }

            return true;
          }
          catch ( Exception e )
          {
            // A failed intent, such as no app to handle it, is logged and the link falls back to
            // the default load below.
            e.printStackTrace();
          }
        }
        else
        {
          if ( progressBar != null )
          {
            progressBar.setVisibility( View.GONE );
          }
        }

        return super.shouldOverrideUrlLoading( view, url );
      }
    } );
    webView.setWebChromeClient( new GeolocationChromeClient() );
  }

  public class GeolocationChromeClient extends WebChromeClient
  {
    @Override
    public void onGeolocationPermissionsShowPrompt( String origin, GeolocationPermissions.Callback callback )
    {
      // Every geolocation request is refused, and retain false means the choice is not remembered.
      callback.invoke( origin, false, false );
    }
  }

  private void setupTitleBar()
  {
    RelativeLayout titleBarView = (RelativeLayout) findViewById( R.id.title_bar_view );
    titleBarView.setVisibility( View.GONE );
    titleBarView.setBackgroundColor( ThemeManager.getInstance().getPrimaryColor( context, -1 ) );
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Resumes and pauses the WebView along with the activity.
    webView.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    webView.onPause();
  }

  /**
   * Handles the action of the go back button and
   * webview back navigation.
   */
  private void goBack()
  {
    if ( context != null )
    {
      // Back first walks the page history; only when there is none does it leave through
      // onBackPressed.
      if ( webView != null && webView.canGoBack() )
      {
        webView.goBack();
      }
      else
      {
        onBackPressed();
      }
    }
  }

  /**
   * Handles the webview forward navigation
   */
  private void goForward()
  {
    if ( context != null )
    {
      if ( webView != null && webView.canGoForward() )
      {
        webView.goForward();
      }
    }
  }

  /**
   * Handles the click of back and forward
   * buttons from the view.
   * 
   * @param view            - Button view that is clicked.
   */
  public void viewClickHandler( View view )
  {
    switch ( view.getId() )
    {
      // Arrow ids map to history navigation; other ids are ignored.
      case R.id.arrow_left_view:
        goBack();
        break;

      case R.id.arrow_right_view:
        goForward();
        break;
    }
  }

  /**
   * Life-cycle method.
   */
  @Override
  protected void onDestroy()
  {
    if( context != null )
    {
      if ( webView != null )
      {
        // History and cache are cleared and loading stopped before destroy, and the reference is
        // nulled so nothing uses the destroyed WebView.
        webView.clearHistory();
        webView.clearCache( true );
        webView.loadUrl( "" );
        webView.stopLoading();
        webView.clearView();
        webView.destroy();
        webView = null;
      }
      
      progressBar = null;
      context = null;
      super.onDestroy();
    }
  }
}
