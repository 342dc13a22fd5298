/*
 * Stand-in for the Google Play billing helper (the in-app billing service can't be had here): only
 * the members that Main calls.
 */
package biz.gallelor.util;

import java.util.HashMap;
import java.util.Map;

/** What a query found: the asked products' details and the purchases owned. */
public class Inventory {
	final Map<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skus.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
