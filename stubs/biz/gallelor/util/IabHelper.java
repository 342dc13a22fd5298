/*
 * Stand-in for the Google Play billing helper (the in-app billing service can't be had here): only
 * the members that Main calls. Its store is a catalogue and the purchases owned, set by the caller;
 * it answers unpaid unless the caller sets pay.
 */
package biz.gallelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	/** The store's catalogue: product id to price. */
	public static final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	/** The player's purchases not yet consumed, by product id. */
	public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	/** Whether a purchase flow is paid; unpaid unless set. */
	public static boolean pay = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true));
	}

	/**
	 * The listener is answered at once on the caller's thread, unlike the Google Play helper,
	 * which queries on a background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		inventory.purchases.putAll(owned);
		for (String sku : moreSkus) {
			if (querySkuDetails && catalogue.containsKey(sku))
				inventory.skus.put(sku, new SkuDetails(sku, catalogue.get(sku)));
		}
		listener.onQueryInventoryFinished(new IabResult(true), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = null;
		if (pay) {
			purchase = new Purchase(sku, extraData);
			owned.put(sku, purchase);
		}
		listener.onIabPurchaseFinished(new IabResult(pay), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(true));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			owned.remove(purchase.getSku());
			results.add(new IabResult(true));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	/**
	 * Always false here, unlike the Google Play helper, which returns true for its own request
	 * code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
