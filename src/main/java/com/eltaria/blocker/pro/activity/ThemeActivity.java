/*
 * Lets the user preview and save a color theme from a list, or pick a custom skin color. Themes
 * come from the shared ThemeManager cache or, if that is empty, from a background task that fills
 * the adapter when done. Tapping an item only previews it by recoloring this screen. The
 * set-background action saves the selected position as the theme id, broadcasts an update and
 * closes. Positions from 5 upward need isPrefsAvailable, and a purchase broadcast rebuilds the
 * list.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eltaria.blocker.pro.AdPrefs;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.adapter.ThemeAdapter;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.eltaria.blocker.pro.model.ThemeItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class ThemeActivity extends Activity
{
  private Context context;
  private ThemeManager themeManager;
  private ThemeAdapter adapter;
  private ListView listView;
  private RelativeLayout rootView;
  private RelativeLayout titleBarView;
  private FloatingActionMenu actionMenu;
  private FloatingActionButton customSkinButton;
  private FloatingActionButton setBackgroundButton;
  /**
   * Only one load task is kept; loadThemes cancels the previous one before starting another.
   */
  private ThemeLoadTask loadTask;
  /**
   * Shared with ThemeLoadTask: doInBackground replaces it on the worker thread, while listeners
   * read it on the UI thread.
   */
  private ArrayList<ThemeItem> themes;
  private ActionBrodcastListener actionReceiver;
  /**
   * Skin color read at start. The back view and the back key write it back, so a color picked in
   * the dialog but not saved is dropped.
   */
  private int originalSkinColor;
  private int pickedColor;

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.background_change_layout );
    context = ThemeActivity.this;

    themeManager = ThemeManager.getInstance();
    themes = ThemeManager.getInstance().getThemes();

    // setupViews must run before applyTheme below, because applyTheme recolors actionMenu and both
    // buttons that setupViews looks up.
    setupViews();
    setupAds();

    // With cached themes the adapter is built and marked with the saved theme at once; otherwise
    // the list stays empty until ThemeLoadTask finishes.
    if ( themes != null && themes.size() > 0 )
    {
      setupAdapter();
      refreshAdapter();
    }
    else
    {
      loadThemes();
    }

    int themeId = AppPreferences.getThemeChange( context );
    applyTheme( themeId );

    originalSkinColor = AppPreferences.getSkinColor( context );
  }

  private void setupAds()
  {
    RelativeLayout bannerViewLayout = (RelativeLayout) findViewById( R.id.bottom_ads_view );
    boolean adsDisabled = AdPrefs.isAdsDisabled( context );
    AppUtils.setupBannerAd( this, bannerViewLayout, adsDisabled );
  }

  /**
   * Needs to persist the same theme throughout the application.
   * Therefore the method take the parameter to set the interchangeable
   * views colors on the UI.
   * 
   * @param themeId take the id for the dynamic theme.
   */
  private void applyTheme( int themeId )
  {
    // Root and title bar are looked up lazily on first use; the menu and buttons must already be
    // set by setupViews.
    if ( rootView == null )
    {
      rootView = (RelativeLayout) findViewById( R.id.rootview );
    }

    if ( titleBarView == null )
    {
      titleBarView = (RelativeLayout) findViewById( R.id.title_bar_view );
    }

    rootView.setBackgroundColor( ThemeManager.getInstance().getBackgroundColor( context, themeId ) );

    // Normal, pressed and ripple states all get the same primary color, so pressing shows no color
    // change.
    actionMenu.setMenuButtonColorNormal( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    actionMenu.setMenuButtonColorPressed( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    actionMenu.setMenuButtonColorRipple( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );

    setBackgroundButton.setColorNormal( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    setBackgroundButton.setColorPressed( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    setBackgroundButton.setColorRipple( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );

    customSkinButton.setColorNormal( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    customSkinButton.setColorPressed( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
    customSkinButton.setColorRipple( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );

    titleBarView.setBackgroundColor( ThemeManager.getInstance().getPrimaryColor( context, themeId ) );
  }

  /**
   * Registers the purchase receiver and
   * sets up the views and the listeners
   * for the click of respective buttons.
   */
  private void setupViews()
  {
    actionReceiver = new ActionBrodcastListener();
    IntentFilter filter = new IntentFilter();
    filter.addAction( "callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED" );
    // Registered here and unregistered in onDestroy; the filter matches only the premium purchase
    // action.
    registerReceiver( actionReceiver, filter );

    setBackgroundButton = (FloatingActionButton) findViewById( R.id.set_background_button );
    actionMenu = (FloatingActionMenu) findViewById( R.id.set_floating_actionmenu );
    listView = (ListView) findViewById( R.id.list_view );
    listView.setOnItemClickListener( itemClickListener );

    customSkinButton = (FloatingActionButton) findViewById( R.id.custome_skin );
    customSkinButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        AppUtils.closeMenu( actionMenu );
        if ( themes != null )
        {
          showColorPicker();
        }
      }
    } );

    setBackgroundButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        boolean foundThemeOption = true;

        // Positions 0 to 4 are free. For example, position 3 is saved at once. Position 6 without
        // available prefs opens the premium dialog instead, and nothing is saved or broadcast.
        if ( adapter.getSelectedPosition() >= 5 )
        {
          if ( !AppPreferences.isPrefsAvailable( context ) )
          {
            foundThemeOption = false;
            AppUtils.showPremiumDialog( context );
          }
        }

        if ( foundThemeOption )
        {
          // The adapter position is stored as the theme id, so a list position and a theme id are
          // the same number. The broadcast then tells other screens to reload their colors.
          AppPreferences.setThemeChange( context, adapter.getSelectedPosition() );
          refreshAdapter();

          Intent backgroundChangedIntent = new Intent( "callblocker.intent.action.UPDATE_BACKGROUND_THEME" );
          sendBroadcast( backgroundChangedIntent );
          finish();
        }
      }
    } );
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
      if ( parent != null )
      {
        onItemSelected( position );
      }
    }
  };

  /**
   * Handles the theme selection
   * from the list of the themes
   * and apply the same theme to 
   * the interchangeable views.
   * @param position - selected position
   */
  private void onItemSelected( int position )
  {
    // Selection only previews; nothing is saved until the set-background action.
    if ( themes != null )
    {
      updateItem( position );
    }
  }

  /**
   * Shows the color picker dialog
   * for selecting the color of the
   * custom skin.
   */
  private void showColorPicker()
  {
    ContextThemeWrapper ctw;
    // Before Honeycomb a plain light theme without a title bar is used instead of the Holo dialog
    // theme.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    {
      ctw = new ContextThemeWrapper( context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
    }
    else
    {
      ctw = new ContextThemeWrapper( context, android.R.style.Theme_Light_NoTitleBar );
    }

    final Dialog dialog = new Dialog( ctw );
    dialog.setTitle( getString( R.string.choose_skin_color ) );
    dialog.setCancelable( true );
    dialog.setContentView( R.layout.color_picker_dialog );

    final ColorPicker colorPicker = (ColorPicker) dialog.findViewById( R.id.color_picker );
    colorPicker.setShowOldCenterColor( false );
    SVBar svBar = (SVBar) dialog.findViewById( R.id.svbar );
    OpacityBar opacityBar = (OpacityBar) dialog.findViewById( R.id.opacitybar );
    SaturationBar saturationBar = (SaturationBar) dialog.findViewById( R.id.saturationbar );

    // The bars are linked to the picker, so moving them changes the color the picker reports.
    colorPicker.addSVBar( svBar );
    colorPicker.addOpacityBar( opacityBar );
    colorPicker.addSaturationBar( saturationBar );

    colorPicker.setOnColorChangedListener( new ColorPicker.OnColorChangedListener()
    {
      @Override
      public void onColorChanged( int color )
      {
        pickedColor = color;
      }
    } );

    Button colorPickedButton = (Button) dialog.findViewById( R.id.color_picked_button );
    colorPickedButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        dialog.dismiss();

        if ( pickedColor == 0 )
        {
          pickedColor = -8847616;
        }

        // The last list position is treated as the custom skin entry. The color is stored before
        // the second updateItem, so that recolor runs with the new skin color already in the
        // preferences. It is still not saved as the theme until the set-background action.
        onItemSelected( themes.size() - 1 );
        pickedColor = colorPicker.getColor();

        // Storing the picked color in the preferences
        AppPreferences.setSkinColor( context, pickedColor );

        // Updating theme adapter for custom skin
        if ( themes != null )
        {
          updateItem( themes.size() - 1 );
        }
      }
    } );

    dialog.show();
  }

  /**
   * Updates the selected theme in adapter
   * and sets the theme to the interchangeable
   * views through the applyTheme() method.
   * 
   * @param position - Position of the item that has been selected.
   */
  private void updateItem( int position )
  {
    // Previews a theme: it marks the row, redraws the list and recolors this screen using the
    // position as the theme id. The saved theme is left unchanged.
    adapter.setSelectedPosition( position );
    adapter.notifyDataSetChanged();
    applyTheme( position );
  }

  /**
   * Refreshes the adapter with respect
   * to the saved current theme option.
   */
  protected void refreshAdapter()
  {
    // Marks the saved theme, not the previewed one, as selected.
    int themeId = AppPreferences.getThemeChange( context );
    adapter.setSelectedPosition( themeId );
    adapter.notifyDataSetChanged();
  }

  /**
   * Handles the click of various buttons in this activity.
   * 
   * @param view - View that has been clicked.
   */
  public void viewClickHandler( View view )
  {
    int viewId = view.getId();

    switch ( viewId )
    {
      case R.id.back_view:
        // Writes back the skin color from onCreate, so a picked but unsaved color is discarded.
        AppPreferences.setSkinColor( context, originalSkinColor );
        finish();
        break;

      case R.id.set_background_button:
        boolean foundThemeOption = true;

        // Same premium gate and save steps as the set-background listener in setupViews.
        if ( adapter.getSelectedPosition() >= 5 )
        {
          if ( !AppPreferences.isPrefsAvailable( context ) )
          {
            foundThemeOption = false;
            AppUtils.showPremiumDialog( context );
          }
        }

        if ( foundThemeOption )
        {
          AppPreferences.setThemeChange( context, adapter.getSelectedPosition() );
          refreshAdapter();

          Intent backgroundChangedIntent = new Intent( "callblocker.intent.action.UPDATE_BACKGROUND_THEME" );
          sendBroadcast( backgroundChangedIntent );
          finish();
        }
        break;
    }
  }

  /**
   * Setup the adapter of theme items
   * with the currently loaded themes.
   */
  private void setupAdapter()
  {
    // The adapter and its selection listener are created once; later calls, after a load or a
    // purchase, only hand it the current themes.
    if ( adapter == null )
    {
      adapter = new ThemeAdapter( context );
      listView.setAdapter( adapter );
      adapter.setThemeSelectionListener( new ThemeAdapter.ThemeSelectionListener()
      {
        @Override
        public void onThemeSelected( int position, ThemeItem theme )
        {
          onItemSelected( position );
        }
      } );
    }

    adapter.setThemes( themes );
  }

  /**
   * Loads all the available
   * themes in the background.
   */
  private void loadThemes()
  {
    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an old task never
    // touches the adapter.
    if ( loadTask != null )
    {
      loadTask.cancel( true );
      loadTask = null;
    }

    loadTask = new ThemeLoadTask();
    loadTask.execute();
  }

  /**
   * Helper task that loads all the themes
   * on a separate thread and sets up the
   * adapter when done.
   */
  public class ThemeLoadTask extends AsyncTask<Void, Integer, Boolean>
  {
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      AppUtils.showProgress( context, getString( R.string.loading ) );
    }

    @Override
    protected Boolean doInBackground( Void... params )
    {
      boolean status = true;

      // Any exception while loading becomes a false status, which is reported as an error toast
      // rather than a crash.
      try
      {
        themeManager.loadThemes( context );
        themes = themeManager.getThemes();
      }
      catch ( Exception e )
      {
        status = false;
      }

      return status;
    }

    @Override
    protected void onPostExecute( Boolean status )
    {
      // onDestroy clears context, so a task that finishes after the activity is destroyed does
      // nothing.
      if ( context != null )
      {
        super.onPostExecute( status );
        AppUtils.hideProgress();
        if ( status )
        {
          // Only the adapter is filled here; the saved theme was already applied to the views in
          // onCreate.
          setupAdapter();
        }
        else
        {
          AppUtils.showToast( context, getString( R.string.error ) );
        }
      }
    }
  }

  /**
   * Broadcast listener used to update the UI
   * when the premium package is purchased.
   */
  public class ActionBrodcastListener extends BroadcastReceiver
  {
    @Override
    public void onReceive( Context receiverContext, Intent intent )
    {
      // On a purchase the list is rebuilt from the cache, or reloaded if empty, and the saved
      // theme is applied to the views again.
      if ( intent.getAction().equals( "callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED" ) )
      {
        if ( themes != null && themes.size() > 0 )
        {
          setupAdapter();
          refreshAdapter();
        }
        else
        {
          loadThemes();
        }
        int themeId = AppPreferences.getThemeChange( context );
        applyTheme( themeId );
      }
    }
  }

  /**
   * The system back key drops an unconfirmed custom color, as the back view does.
   */
  @Override
  public void onBackPressed()
  {
    AppPreferences.setSkinColor( context, originalSkinColor );
    super.onBackPressed();
  }

  /**
   * Activity life-cycle method
   */
  @Override
  protected void onDestroy()
  {
    if ( context != null )
    {
      // Teardown mirrors setup: the task is cancelled, the adapter released, and the receiver
      // registered in setupViews unregistered.
      if ( loadTask != null )
      {
        loadTask.cancel( true );
        loadTask = null;
      }

      if ( adapter != null )
      {
        adapter.release();
        adapter = null;
      }

      if ( actionReceiver != null )
      {
        context.unregisterReceiver( actionReceiver );
        actionReceiver = null;
      }

      themes = null;
      listView = null;
      context = null;
    }
    
    super.onDestroy();
  }
}
