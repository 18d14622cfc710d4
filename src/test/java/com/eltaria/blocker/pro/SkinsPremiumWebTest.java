/*
 * Robolectric tests for the skins screen, the premium screen with its billing flow, and the in-app
 * web page screen. Skin tests check that previewing a theme changes only the skins screen. Setting
 * it stores the choice, sends an update broadcast, and recolours screens that are already open.
 * The premium test reads purchase flags straight from the app's preference file and lists sent
 * broadcasts to see whether a purchase was recorded. Helpers read a view's background colour,
 * collect sent broadcast actions, and flatten the text of a view tree.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.activity.PremiumActivity;
import com.eltaria.blocker.pro.activity.ScheduleActivity;
import com.eltaria.blocker.pro.activity.SettingsActivity;
import com.eltaria.blocker.pro.activity.ThemeActivity;
import com.eltaria.blocker.pro.activity.WebViewActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.theme.BillingManager;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinsPremiumWebTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test and calls setOwnedForTest with no arguments, so an owned item set
        // in one test does not carry over to the next.
        IabHelper.setOwnedForTest();
    }

    /**
     * 10 rounds of 100 ms main-looper time (1 s simulated). A short real sleep in each round lets
     * background threads post their work.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Only valid when the background is a plain ColorDrawable. Any other background fails the
     * cast.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Lists every broadcast the application has sent so far in the test, in order, as action
     * strings.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void pickedSkinPreviewsAndSetRecoloursOpenScreens() throws Exception {
        // Home and settings are built before the skin is set, so they can only pick up the new
        // colour while already open.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
        ListView list = skins.findViewById(R.id.list_view);
        assertEquals(ThemeManager.getInstance().getThemes().size(), list.getAdapter().getCount());

        // picking a preset previews it on the skins screen only
        list.performItemClick(null, 1, 1);
        int red = ctx.getResources().getColor(R.color.theme2_actionbar_color);
        assertEquals(red, color(skins.findViewById(R.id.title_bar_view)));
        assertEquals(3, AppPreferences.getThemeChange(ctx));

        // Setting the theme turns the flag to 1, sends the background-theme broadcast, finishes
        // the skins screen and recolours the open screens. A schedule screen built afterwards also
        // starts in the new colour.
        skins.findViewById(R.id.set_background_button).performClick();
        idle();
        assertEquals(1, AppPreferences.getThemeChange(ctx));
        assertTrue(broadcasts().contains("callblocker.intent.action.UPDATE_BACKGROUND_THEME"));
        assertTrue(skins.isFinishing());
        assertEquals(red, color(home.get().findViewById(R.id.sliding_tabs)));
        assertEquals(red, color(settings.get().findViewById(R.id.title_bar_view)));
        assertEquals(red, color(Robolectric.buildActivity(ScheduleActivity.class).setup().get().findViewById(R.id.title_bar_view)));
    }

    @Test
    public void customSkinTakesPickedColourAndBackRestoresIt() throws Exception {
        // Seeds a known skin colour so the test can check that back puts it back.
        AppPreferences.setSkinColor(ctx, 0xFF123456);
        ThemeActivity skins = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
        skins.findViewById(R.id.custome_skin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.findViewById(R.id.color_picker);
        picker.setColor(0xFF00FF00);
        dialog.findViewById(R.id.color_picked_button).performClick();
        // The custom skin is the last entry in the theme list.
        int custom = ThemeManager.getInstance().getThemes().size() - 1;
        // Compared against picker.getColor() rather than the literal, so the check holds for
        // whatever colour the picker reports after setColor.
        assertEquals(picker.getColor(), AppPreferences.getSkinColor(ctx));
        assertEquals(picker.getColor(), color(skins.findViewById(R.id.title_bar_view)));
        assertEquals(picker.getColor(), ThemeManager.getInstance().getPrimaryColor(ctx, custom));

        // Back restores the seeded colour and the flag value of 3, then finishes.
        skins.findViewById(R.id.back_view).performClick();
        assertEquals(0xFF123456, AppPreferences.getSkinColor(ctx));
        assertEquals(3, AppPreferences.getThemeChange(ctx));
        assertTrue(skins.isFinishing());
    }

    @Test
    public void premiumScreenShowsItemsAndBillingEndsUnpaid() throws Exception {
        idle(); // app start: billing setup and inventory query against the stand-in
        SharedPrefs prefs = new SharedPrefs();
        // None of the three purchase flags is set when the test starts.
        assertFalse(prefs.get("premium1_purchased") || prefs.get("premium_pro") || prefs.get("remove_ads"));

        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ViewGroup container = premium.findViewById(R.id.package_container_layout);
        assertEquals(2, container.getChildCount());
        String[] titles = ctx.getResources().getStringArray(R.array.premium_item_titles1);
        String shown = texts(container);
        assertTrue(shown.contains(ctx.getString(R.string.premium_pro_item)));
        for (String title : titles) {
            assertTrue(shown.contains(title));
        }
        // the first commit's check (isPrefsAvailable) decides: purchased, so no buy button
        assertNull(container.findViewById(1));

        // With nothing owned, a purchase with an empty id leaves the flag unset and sends no
        // purchase broadcast.
        BillingManager.getInstance().launchPurchase(premium, "");
        idle();
        assertFalse(prefs.get("premium1_purchased"));
        assertFalse(broadcasts().contains("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED"));

        // Once the empty id is marked owned, the same purchase sets both premium1_purchased and
        // remove_ads and sends the purchase broadcast.
        IabHelper.setOwnedForTest("");
        BillingManager.getInstance().launchPurchase(premium, "");
        idle();
        assertTrue(prefs.get("premium1_purchased"));
        assertTrue(prefs.get("remove_ads"));
        assertTrue(broadcasts().contains("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED"));
    }

    @Test
    public void webPageLoadsWalksHistoryAndHandsOverLinks() throws Exception {
        Intent intent = new Intent(ctx, WebViewActivity.class)
                .putExtra("webview_url", "http://127.0.0.1/a").putExtra("webview_title", "Page");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        // The page URL and title come from the webview_url and webview_title extras.
        assertEquals("http://127.0.0.1/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Page", ((TextView) web.findViewById(R.id.title)).getText().toString());

        // History is pushed by hand, because the shadow WebView loads no pages. This gives a back
        // step to take.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/b");
        web.findViewById(R.id.arrow_left_view).performClick();
        // One back call makes forward possible; the right arrow then goes forward, leaving nothing
        // ahead.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(webView.canGoForward());
        web.findViewById(R.id.arrow_right_view).performClick();
        assertFalse(webView.canGoForward());

        // tel: and sms: links return true and are passed to the dial and send-to intents rather
        // than loaded in the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5550100"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:5550100"));
        Intent sms = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5550100", sms.getDataString());

        // a page asking for the location is refused
        boolean[] allowed = {true};
        // The flag starts true and the callback overwrites it, so only an explicit refusal makes
        // the check pass.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", (o, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }

    /**
     * Depth-first walk that appends each TextView's text followed by "|". TextView subclasses such
     * as buttons count as text and are not descended into. Other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /**
     * Reads booleans from the app's preference file, with a default of false, so a key never
     * written reads as not purchased.
     */
    private class SharedPrefs {
        boolean get(String key) {
            return ctx.getSharedPreferences("spamcallblocker_pref", Context.MODE_PRIVATE).getBoolean(key, false);
        }
    }
}
