/*
 * Wraps in-app billing through IabHelper as one app-wide instance. init creates the helper and
 * starts setup, and a successful setup runs an asynchronous inventory query whose listener copies
 * owned items into AppPreferences. launchPurchase starts a purchase flow only once setup has
 * succeeded; otherwise it shows a themed error dialog. After a purchase, the listener updates
 * preferences for the bought item and broadcasts an intent so other components can react. The
 * context field is shared by every callback and is replaced by the activity that most recently
 * launched a purchase.
 */
package com.eltaria.blocker.pro.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.purchase.PurchaseKeys;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.preferences.Logger;

public class BillingManager {
	
	private IabHelper billingHelper;
	private Context context;

	/**
	 * Written only by the setup callback. It stays false until the asynchronous setup reports
	 * success, so a launchPurchase call made before then shows the error dialog instead of
	 * starting a flow.
	 */
	private boolean setupDone;
	/**
	 * Ownership flags that inventoryListener overwrites after each successful query; they are
	 * logged and copied into AppPreferences.
	 */
	boolean pack1Owned = false;
	boolean pack2Owned = false;
	boolean pack3Owned = false;
	boolean removeAdsOwned = false;
	boolean proOwned = false;
	boolean checked = false;

	public IabHelper getBillingHelper() {
		return billingHelper;
	}
	
	public static volatile BillingManager instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the
	 * helper, context, flags and dialog are shared by all callers; the private constructor makes
	 * this the only way to get one.
	 */
	public static BillingManager getInstance() {
		if(instance == null){
			instance = new BillingManager();
		}
		return instance;
	}
	
	private BillingManager(){
		
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Must run before launchPurchase. Setup finishes asynchronously, and only on success does the
	 * callback set setupDone and start the inventory query. Calling init again replaces the helper
	 * and the context.
	 */
	public void init(Context context){
		this.context = context;
		billingHelper = new IabHelper(context, "");
		billingHelper.enableDebugLogging(false);
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) {
		        Logger.log("TEST", "IAP Setup finished.");
		        if (result.isSuccess()) {
		        	setupDone = true;
		            Logger.log("TEST", "IAP Setup successful. Querying inventory.");
		            queryInventory();
		        }else{
		        	setupDone = false;
		        }
		    }
		});
	}


	/**
	 * Runs after each inventory query. A failure, or a helper that is null, returns without
	 * touching preferences, so the stored entitlements stay as they were.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {   
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Logger.log("TEST", "IAP Query inventory finished.");
			if (billingHelper == null){
				Logger.log("TEST", "IAP mBillingHelper null");
				return; 
			}
			if (result.isFailure()) {
				Logger.log("TEST", "IAP Failed to query inventory: " + result);
				return;
			}else{
				Logger.log("TEST", "IAP Query inventory was successful.");
				
				// Callbacks can arrive before any context was set, so the application context is
				// used as a fallback.
				if(context == null){
					context = CallBlockerApplication.getAppContext();
				}
				if(context != null){
	                // Every flag is written from the query result, so an item no longer owned is
	                // cleared as well as set. For example, with only pack 1 owned, premium1
	                // becomes true, and premium2, premium3, removeAds and premiumPro become false.
	                pack1Owned = inventory.hasPurchase("");
	                pack2Owned = inventory.hasPurchase("");
	                pack3Owned = inventory.hasPurchase("");
	                removeAdsOwned = inventory.hasPurchase("");
	                proOwned = inventory.hasPurchase("");
	                AppPreferences.setPremium1Purchased(context, pack1Owned);
	                AppPreferences.setPremium2Purchased(context, pack2Owned);
	                AppPreferences.setPremium3Purchased(context, pack3Owned);
	                AppPreferences.setRemoveAds(context, removeAdsOwned);
	                // Pro implies every other entitlement and overrides the individual results
	                // written just above.
	                if(proOwned){
	                	AppPreferences.setPremiumPro(context, true);
	                	AppPreferences.setRemoveAds(context, true);
	                	AppPreferences.setPremium3Purchased(context, true);
	                	AppPreferences.setPremium2Purchased(context, true);
	                	AppPreferences.setPremium1Purchased(context, true);
	                }else{
	                	AppPreferences.setPremiumPro(context, proOwned);
	                }
	                Logger.log("TEST", "IAP PACK1 " + pack1Owned);
	                Logger.log("TEST", "IAP PACK2 " + pack2Owned);
	                Logger.log("TEST", "IAP PACK3 " + pack3Owned);
	                Logger.log("TEST", "IAP PACK_REMOVEADS " + removeAdsOwned);
	                Logger.log("TEST", "IAP PACKPRO " + proOwned);
				}else{
					Logger.log("TEST", "IAP mGotInventoryListener context null");
				}
			}
		}
	};
	
	/**
	 * Does nothing until setup has succeeded; the helper needs a finished setup before it can
	 * query.
	 */
	private void queryInventory() {
		if(setupDone){
			billingHelper.queryInventoryAsync(inventoryListener);
		}
	}
	
	/**
	 * Handles the result of launchPurchaseFlow. A failure returns early with no preference change.
	 * Otherwise the SKU is compared with each key from PurchaseKeys in turn, and the first match
	 * wins. Each branch clears the matching offer flag, sets the purchased flag and broadcasts an
	 * intent.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new
		    IabHelper.OnIabPurchaseFinishedListener() {
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		    {
		    	 if (result.isFailure()) {
		    		Logger.log("TEST", "IAP result.isFailure() ");
		            return;
		        }
		    	 if(purchase != null){
		    		 if(purchase.getSku().equals(new PurchaseKeys(context).getKey(""))){
		    			 Logger.log("TEST", "IAP setPremium1Purchased true ");
		    			 // Pack 1 also grants ad removal, hides the remove-ads dialog and
		    			 // refreshes ad state through AppUtils.
		    			 AppPreferences.setOffer1Premium(context, false);
		    			 AppPreferences.setPremium1Purchased(context, true);
		    			 AppPreferences.setRemoveAds(context, true);
		    			 AppPreferences.setRemoveAdsDialog(context, false);
		    			 AppUtils.updateAdsState(context);
		    			 
		    			 context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED"));
		    		 }
		    		 
		    		 else if(purchase.getSku().equals(new PurchaseKeys(context).getKey(""))){
		    			 Logger.log("TEST", "IAP setPremium2Purchased true ");
		    			 AppPreferences.setOffer2Premium(context, false);
		    			 AppPreferences.setPremium2Purchased(context, true);
		    			 
		    			 context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED"));
		    		 }
		    		 else if(purchase.getSku().equals(new PurchaseKeys(context).getKey(""))){
		    			 Logger.log("TEST", "IAP setPremium3Purchased true ");
		    			 AppPreferences.setOffer3Premium(context, false);
		    			 AppPreferences.setPremium3Purchased(context, true);
		    			 
		    			 context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED"));
		    		 }
		    		 else if(purchase.getSku().equals(new PurchaseKeys(context).getKey(""))){
		    			 Logger.log("TEST", "IAP setRemove Ads true ");
		    			 AppPreferences.setRemoveAds(context, true);
		    			 AppPreferences.setRemoveAdsDialog(context, false);
		    			 AppUtils.updateAdsState(context);
		    			 context.sendBroadcast(new Intent("callblocker.intent.action.REMOVE_ADS_PURCHASED"));
		    		 }
		    		 else if(purchase.getSku().equals(new PurchaseKeys(context).getKey(""))){
		    			 Logger.log("TEST", "IAP set Premium pro true ");
		    			 // The pro branch grants everything and clears every offer. Instead of
		    			 // broadcasting directly, it starts the handler chain, which sends all
		    			 // five purchase intents.
		    			 AppPreferences.setOffer1Premium(context, false);
		    			 AppPreferences.setOffer2Premium(context, false);
		    			 AppPreferences.setOffer3Premium(context, false);
		    			 AppPreferences.setOfferUserPremium(context, false);
		    			 AppPreferences.setPremiumPro(context, true);
		    			 AppPreferences.setRemoveAds(context, true);
		    			 AppPreferences.setPremium3Purchased(context, true);
		    			 AppPreferences.setPremium2Purchased(context, true);
		    			 AppPreferences.setPremium1Purchased(context, true);
		    			 AppPreferences.setRemoveAdsDialog(context, false);
		    			 AppUtils.updateAdsState(context);
		    			 
		    			 if(context != null && handler != null){
		    				 handler.sendEmptyMessageDelayed(1, 10);
		    			 }
		    		 }
		    	 }
		    }
	};
	
	// Sends the purchase broadcasts one after another, each message scheduling the next.
	private Handler handler = new Handler() {
		// Each of what 1 to 5 sends one broadcast and schedules the next 100 ms later. The chain
		// starts 10 ms after a pro purchase, so the five intents go out over about 410 ms (10 + 4
		// × 100). removeMessages drops any other pending message with the same what, so a second
		// trigger does not duplicate that step.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				handler.removeMessages(1);
				context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED"));
				handler.sendEmptyMessageDelayed(2, 100);
			}else if (msg.what == 2) {
				handler.removeMessages(2);
				context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED"));
				handler.sendEmptyMessageDelayed(3, 100);
			}else if (msg.what == 3) {
				handler.removeMessages(3);
				context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED"));
				handler.sendEmptyMessageDelayed(4, 100);
			}else if (msg.what == 4) {
				handler.removeMessages(4);
				context.sendBroadcast(new Intent("callblocker.intent.action.REMOVE_ADS_PURCHASED"));
				handler.sendEmptyMessageDelayed(5, 100);
			}else if (msg.what == 5) {
				handler.removeMessages(5);
				context.sendBroadcast(new Intent("callblocker.intent.action.PREMIUM_PRO_PURCHASED"));
			}
		}
	};
	
	/**
	 * Stores the activity as the context, so the purchase callbacks and broadcasts go through it.
	 * flagEndAsync clears any operation the helper still marks as in progress, so the new flow can
	 * start. The purchase result returns under request code 1001 to the activity's
	 * onActivityResult.
	 */
	public void launchPurchase(Activity activity, String packageName){
		context = activity;
		if(setupDone){
			if(billingHelper != null){
				billingHelper.flagEndAsync();
				Logger.log("TEST", "IAP startPurchaseFlow ");
				billingHelper.launchPurchaseFlow(activity, packageName, 1001, purchaseListener);
			}
		}else{
			// If setup has not succeeded, only an error dialog with a single OK button is shown;
			// no purchase is attempted.
			showDialog(activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.login_needed_message), activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.cancel), true, activity);
		}
	}
	
	/**
	 * Holds the currently shown dialog, so that a new call to showDialog dismisses the previous
	 * one first.
	 */
	private Dialog dialog;
	/**
	 * category fills the title view and title fills the message view. The content background uses
	 * the context field, while the buttons use the activity parameter; launchPurchase assigns that
	 * field from the same activity beforehand.
	 */
	private void showDialog(String category, String title, String btn1, String btn2, boolean single, Activity context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = null;
		parentView = inflater.inflate(R.layout.delete_custom_dialog_view, null);
			
		RelativeLayout parent = (RelativeLayout) parentView.findViewById(R.id.contents_view);
		parent.setBackgroundDrawable(ThemeManager.getInstance().getContentBackground(this.context, -1));
		RelativeLayout title_bar = (RelativeLayout) parentView.findViewById(R.id.title_bar_view);
		Button ok_button = (Button) parentView.findViewById(R.id.ok_button);
		Button cancel_button = (Button) parentView.findViewById(R.id.cancel_button);
		ImageView divider = (ImageView) parentView.findViewById(R.id.divider);
			
		ok_button.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
		ok_button.setTextAppearance(context, ThemeManager.getInstance().getButtonTextStyle(context, -1));
		cancel_button.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
		cancel_button.setTextAppearance(context, ThemeManager.getInstance().getButtonTextStyle(context, -1));
			
		TextView title_textview = (TextView) parentView.findViewById(R.id.title_textview);
		TextView message_textview = (TextView) parentView.findViewById(R.id.message_textview);
			
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(parentView);
		// Back dismisses the dialog and returns false, so the key event is still passed on to
		// default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        public boolean onKey(DialogInterface dialog, int keyCode,
	            KeyEvent event) {
	            if (KeyEvent.KEYCODE_BACK == keyCode) {
	                dialog.dismiss();
	            }
	            return false;
	        }
	    });
		dialog.setOnDismissListener(new Dialog.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				
			}
		});
	    dialog.setCanceledOnTouchOutside(false);
		title_textview.setText(category);
		message_textview.setText(title);
		// In single-button mode the cancel button and its divider are hidden, leaving only btn1.
		if(single){
			ok_button.setText(btn1);
			cancel_button.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}else{
			ok_button.setText(btn1);
			cancel_button.setText(btn2);
		}

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
			
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
