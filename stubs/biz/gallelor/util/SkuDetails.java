/*
 * Stand-in for the Google Play billing helper (the in-app billing service can't be had here): only
 * the members that Main calls.
 */
package biz.gallelor.util;

/** A product as the store lists it. */
public class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
