/*
 * Builds the premium upgrade screen: a pro card at the top, then one card per entry of the package
 * string arrays, and a purchase button. Each card shows "purchased" or "upgrade" depending on
 * AppPreferences.isPrefsAvailable. onCreate gives BillingManager this activity's context, finds
 * the views and registers the receiver in initViews, applies theme colors, reads two scroll flags
 * from the launching intent, and only then builds the cards, because building needs inflater and
 * packageContainer from initViews. When one of four purchase broadcasts arrives, the receiver
 * empties packageContainer and rebuilds it, so the cards follow the current preference state. The
 * button with id 1 starts a purchase through BillingManager, and billing results come back through
 * onActivityResult.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.eltaria.blocker.pro.CustomButton;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.BillingManager;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.model.PremiumItem;
import com.eltaria.blocker.pro.lib.RoundedImageView;
import com.eltaria.blocker.pro.lib.TextGlowAnimator;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import jp.shts.android.library.TriangleLabelView;

/**
 * Premium Activity class
 */
public class PremiumActivity extends Activity {
    /**
     * The activity itself serves as the Context. onDestroy sets it to null, and the receiver
     * checks for that so it ignores broadcasts that arrive after cleanup.
     */
    private Context appContext;

    private LayoutInflater inflater;
    private ScrollView scrollView;
    private LinearLayout packageContainer;
    private RelativeLayout rootView;
    private RelativeLayout titleBarView;
    private TextView subTitleView;
    /**
     * Both flags come from the launching intent's extras. If either is true, every call to
     * buildPackageViews scrolls to the bottom, including the rebuilds the receiver triggers.
     */
    private boolean internationalScroll;
    private boolean scheduleScroll;
    /**
     * Set only when a promo label is built, so that onDestroy can stop the animation.
     */
    private TextGlowAnimator promoGlowAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_layout);
        appContext = PremiumActivity.this;

        // The shared BillingManager instance gets this activity's context before any button that
        // can call launchPurchase exists.
        BillingManager.getInstance().setContext(appContext);
        initViews();
        applyThemeColors();

        // getExtras returns null for an intent without extras. Both flags then keep their default
        // false and no scroll is scheduled.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            internationalScroll = extras.getBoolean("international_scroll", false);
            scheduleScroll = extras.getBoolean("schedule_scroll", false);
        }
        // Building the package views
        buildPackageViews();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The billing helper gets the result first. super sees it only when a helper exists and
        // reports that it did not handle this request code. With no helper, neither branch
        // forwards the result.
        if (BillingManager.getInstance().getBillingHelper() != null
                && !BillingManager.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // print promo message
    private TextView createPromoLabel(final String message) {

        // Besides returning the pink, centered label, this also writes the same message into the
        // title bar's subtitle view.
        TextView promoLabel = new TextView(appContext);
        promoLabel.setText(message);
        promoLabel.setTextColor(appContext.getResources().getColor(R.color.material_pink));
        promoLabel.setGravity(android.view.Gravity.CENTER);
        promoLabel.setTextSize(20);
        // The new animator replaces any earlier reference, so onDestroy stops only the most recent
        // one.
        promoGlowAnimator = new TextGlowAnimator(this, appContext, promoLabel, 1f, 5f, 25f, appContext.getResources().getColor(R.color.black), 1);
        // added space
        String subStr = "                                     " + message + "             ";
        // The message gets a long run of spaces before it and a shorter one after it.
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll.
        subTitleView.setText("                                     " + subStr);
        subTitleView.setSelected(true);
        return promoLabel;
    }

    /**
     * view click handler
     */
    public void viewClickHandler(final View v) {
        // Only the back view is handled here; clicks from any other view that routes to this
        // handler do nothing.
        if (v.getId() == R.id.back_view) {
            finish();
        }
    }

    // purchase button on click listener
    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // addPackageItems gives the generated purchase button the id 1, so this matches that
            // button. An empty string is passed as the second argument to launchPurchase.
            if (1 == v.getId()) {
                BillingManager.getInstance().launchPurchase(PremiumActivity.this, "");
            }
        }
    };

    // build package views
    private void buildPackageViews() {
        // The pro card is added first, so it sits above the package cards in packageContainer.
        addProItem();
        addPackageItems();

        // scroll to the bottom when the launching intent asks for it
        if (internationalScroll || scheduleScroll) {
            // Called after both card groups are added, so the scroll target includes the new
            // views.
            scrollToBottomDelayed();
        }
    }

    /**
     * Used to scroll the view to bottom
     */
    private void scrollToBottomDelayed() {
        // The Handler is created on the calling UI thread, so the runnable posted from the worker
        // thread runs there. The 500 ms sleep delays the scroll until the freshly added views have
        // had time to lay out. An interrupt is ignored and the scroll is still posted.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (final InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // FOCUS_DOWN moves the ScrollView to the end of its content.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }

    /**
     * Created and registered in initViews, and unregistered and cleared in onDestroy.
     */
    private ActionBrodcastListener actionReceiver;

    // add package views
    private void addPackageItems() {
        //header , subtitles
        final String[] headers = getResources().getStringArray(R.array.premium_item_titles1);
        // Titles and subtitles are paired by index. The loop runs over the subtitles length, so
        // the titles array needs at least as many entries, or headers[i] throws
        // ArrayIndexOutOfBoundsException.
        final String[] subtitles = getResources().getStringArray(R.array.premium_item_subtitles1);

        //layout parent which will add all the items Title
        final LinearLayout parentLayout = new LinearLayout(appContext);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        int leftRightMargin = (int) appContext.getResources().getDimension(R.dimen.view_left_right_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        parentLayout.setLayoutParams(params);

        //for each subtitles, creating views
        for (int i = 0, len = subtitles.length; i < len; i++) {
            PremiumItem premium = new PremiumItem();
            premium.setTitle(headers[i]);
            premium.setSubtitle(subtitles[i]);

            // With a null parent, the layout_* attributes on the root of the item layout are not
            // applied.
            View view = inflater.inflate(R.layout.premium_item_layout, null);
            TextView titleTextview = (TextView) view.findViewById(R.id.title_textview);
            TextView subTitleTextview = (TextView) view.findViewById(R.id.subtitle_textview);
            TriangleLabelView featuredTextView = (TriangleLabelView) view.findViewById(R.id.featured_textview);

            RoundedImageView iconImgView = (RoundedImageView) view.findViewById(R.id.premium_imageview);
            iconImgView.setImageResource(premium.getIconResId());

            subTitleTextview.setText(premium.getSubtitle());
            TextView headerTitleTextView = (TextView) view.findViewById(R.id.header_textview);
            headerTitleTextView.setText(premium.getTitle());

            // Every card gets the same purchased or upgrade state from this one preference check.
            // The secondary text is the 1-based position, so i = 0 shows "1".
            if ((AppPreferences.isPrefsAvailable(appContext))) {
                premium.setPurchased(true);
                featuredTextView.setTriangleBackgroundColor(appContext.getResources().getColor(R.color.theme1_actionbar_color));
                featuredTextView.setPrimaryText(getString(R.string.purchased));
                featuredTextView.setSecondaryText(String.valueOf(i + 1));
                featuredTextView.setSecondaryTextColor(appContext.getResources().getColor(R.color.theme1_actionbar_color));
            } else {
                premium.setPurchased(false);
                featuredTextView.setTriangleBackgroundColor(appContext.getResources().getColor(R.color.theme4_actionbar_color));
                featuredTextView.setPrimaryText(getString(R.string.upgrade));
                featuredTextView.setSecondaryText(String.valueOf(i + 1));
                featuredTextView.setSecondaryTextColor(appContext.getResources().getColor(R.color.theme4_actionbar_color));
            }
            // The last card's divider is made transparent, so no line follows the final item. With
            // three subtitles this happens at i = 2.
            if (i == subtitles.length - 1) {
                View dividerImage = view.findViewById(R.id.divider_imageview);
                dividerImage.setBackgroundColor(Color.TRANSPARENT);
            }
            parentLayout.addView(view);
        }

        //create button there we packed items
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The id 1 is what purchaseClickListener checks for.
        CustomButton btn = new CustomButton(appContext);
        btn.setLayoutParams(btnParams);
        btn.setId(1);
        btn.setTextAppearance(appContext, ThemeManager.getInstance().getButtonTextAppearance(appContext, -1));
        // In the purchased branch the button is configured but not added to parentLayout. Only the
        // unpurchased branch adds the optional promo label and then the button.
        if (AppPreferences.isPrefsAvailable(appContext)) {
            btn.setText(getString(R.string.premium_package_purchased_btn_text));
            btn.setOnClickListener(null);
            btn.setBackgroundColor(appContext.getResources().getColor(R.color.premium_purchased_color));
        } else {
            btn.setText(getString(R.string.premium_package_btn_text));
            btn.setOnClickListener(purchaseClickListener);
            btn.setBackgroundResource(R.drawable.upgrade_btn_selector);
            // When the offer flag is set, the promo label is added above the button, and
            // createPromoLabel also updates the subtitle marquee.
            if (AppPreferences.isOffer1Premium(appContext)) {
                parentLayout.addView(createPromoLabel(AppPreferences.getPremium1OfferMessage(appContext)));
            }
            parentLayout.addView(btn);
        }
        // This group lands after the pro card group that addProItem added earlier in the same
        // build.
        packageContainer.addView(parentLayout);
    }

    // add pro item
    private void addProItem() {
        //header , subtitles
        String header = getResources().getString(R.string.premium_pro_item);
        // The pro message fills the format placeholder. A null message is replaced by an empty
        // string, because formatting null with %s would insert the text "null".
        String subtitle = String.format(getResources().getString(R.string.premium_pro_subtitles), AppPreferences.getPremiumProMessage(appContext) == null ? "" : AppPreferences.getPremiumProMessage(appContext));

        //layout parent which will add all the items Title
        final LinearLayout parentLayout = new LinearLayout(appContext);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        parentLayout.setLayoutParams(params);

        PremiumItem premium = new PremiumItem();
        premium.setTitle(header);
        premium.setSubtitle(subtitle);

        View view = inflater.inflate(R.layout.premium_item_layout, null);
        TextView titleTextview = (TextView) view.findViewById(R.id.title_textview);
        TextView subTitleTextview = (TextView) view.findViewById(R.id.subtitle_textview);
        TriangleLabelView featuredTextView = (TriangleLabelView) view.findViewById(R.id.featured_textview);

        RoundedImageView iconImgView = (RoundedImageView) view.findViewById(R.id.premium_imageview);
        ImageView imgView = (ImageView) view.findViewById(R.id.promotion_image);
        View dividerImageView = view.findViewById(R.id.divider_imageview);
        // The pro card hides its divider entirely instead of making it transparent.
        dividerImageView.setVisibility(View.GONE);
        // Picasso loads the banner drawable into the promotion image off the calling thread and
        // sets it when ready.
        Picasso.with(appContext).load(R.drawable.premium_user_banner_image).into(imgView);
        iconImgView.setImageResource(premium.getIconResId());

        TextView headerTitleTextView = (TextView) view.findViewById(R.id.header_textview);
        headerTitleTextView.setText(premium.getTitle());
        subTitleTextview.setText(premium.getSubtitle());
        // Unlike the package cards, the pro card's secondary text repeats the primary label
        // instead of showing a position number.
        if ((AppPreferences.isPrefsAvailable(appContext))) {
            premium.setPurchased(true);
            featuredTextView.setTriangleBackgroundColor(appContext.getResources().getColor(R.color.theme1_actionbar_color));
            featuredTextView.setPrimaryText(getString(R.string.purchased));
            featuredTextView.setSecondaryText(getString(R.string.purchased));
            featuredTextView.setSecondaryTextColor(appContext.getResources().getColor(R.color.theme1_actionbar_color));
        } else {
            premium.setPurchased(false);
            featuredTextView.setTriangleBackgroundColor(appContext.getResources().getColor(R.color.theme4_actionbar_color));
            featuredTextView.setPrimaryText(getString(R.string.upgrade));
            featuredTextView.setSecondaryText(getString(R.string.upgrade));
            featuredTextView.setSecondaryTextColor(appContext.getResources().getColor(R.color.theme4_actionbar_color));
        }

        //finally add the view to the parent layout.
        parentLayout.addView(view);

        // add parentlayout to packageContainer
        packageContainer.addView(parentLayout);
    }

    // standard method to initialize views
    private void initViews() {
        // register purchase actions
        actionReceiver = new ActionBrodcastListener();
        final IntentFilter intentFilter = new IntentFilter();
        // Each of these four actions makes the receiver rebuild the cards.
        intentFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
        intentFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED");
        intentFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED");
        intentFilter.addAction("callblocker.intent.action.PREMIUM_PRO_PURCHASED");
        // Registered on this activity. The matching unregister is in onDestroy, and without it the
        // receiver would outlive the activity.
        registerReceiver(actionReceiver, intentFilter);

        // onCreate calls buildPackageViews after this, and it needs inflater and packageContainer
        // to be set here.
        inflater = (LayoutInflater) appContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        packageContainer = (LinearLayout) findViewById(R.id.package_container_layout);
        subTitleView = (TextView) findViewById(R.id.sub_title);
    }

    // standard method to apply theme color
    private void applyThemeColors() {
        // Both views are looked up only once, so repeated calls reuse the stored references until
        // onDestroy clears them.
        if (rootView == null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }
        if (titleBarView == null) {
            titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }

        titleBarView.setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(appContext, -1));
        rootView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor(appContext, -1));
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only while appContext is set: it unregisters the receiver, stops the
        // animator, and clears the view references. The receiver checks packageContainer and
        // appContext afterwards.
        if (appContext != null) {
            if (actionReceiver != null) {
                appContext.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            if (promoGlowAnimator != null) {
                promoGlowAnimator.stop();
                promoGlowAnimator = null;
            }
            titleBarView = null;
            rootView = null;
            packageContainer = null;
            appContext = null;
            super.onDestroy();
        }
    }

    /**
     * Broadcast Listener which listens for the purchase intents
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // A broadcast that arrives after onDestroy finds these fields null and is ignored.
            if (appContext == null || packageContainer == null) {
                return;
            }
            // All four actions are handled the same way: clear the container and rebuild from the
            // current preferences, scrolling again if a scroll flag is set.
            if (action.equals("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED")) {
                // premium 1 purchased
                packageContainer.removeAllViews();
                buildPackageViews();
            } else if (action.equals("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED")) {
                // premium 2 purchased
                packageContainer.removeAllViews();
                buildPackageViews();
            } else if (action.equals("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED")) {
                // premium 3 purchased
                packageContainer.removeAllViews();
                buildPackageViews();
            } else if (action.equals("callblocker.intent.action.PREMIUM_PRO_PURCHASED")) {
                // pro or other purchased
                packageContainer.removeAllViews();
                buildPackageViews();
            }
        }
    }

    /**
     * Chains the broadcasts. Each message sends its own broadcast and schedules the next one 100
     * ms later, so one message 1 yields five broadcasts in order: package 1, 2, 3, remove ads,
     * then pro. removeMessages drops pending copies of the current what, so duplicate triggers
     * collapse into one run.
     */
    private Handler purchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // premium 1 purchased
                purchaseHandler.removeMessages(1);
                appContext.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED"));
                purchaseHandler.sendEmptyMessageDelayed(2, 100);

            } else if (msg.what == 2) {
                // premium 2 purchased
                purchaseHandler.removeMessages(2);
                appContext.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED"));
                purchaseHandler.sendEmptyMessageDelayed(3, 100);

            } else if (msg.what == 3) {
                // premium 3 purchased
                purchaseHandler.removeMessages(3);
                appContext.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED"));
                purchaseHandler.sendEmptyMessageDelayed(4, 100);
            } else if (msg.what == 4) {
                // remove ads purchased
                purchaseHandler.removeMessages(4);
                appContext.sendBroadcast(new Intent("callblocker.intent.action.REMOVE_ADS_PURCHASED"));
                purchaseHandler.sendEmptyMessageDelayed(5, 100);
            } else if (msg.what == 5) {
                // pro or other purchased
                purchaseHandler.removeMessages(5);
                appContext.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PRO_PURCHASED"));
            }
        }
    };
}
