/*
 * Stand-in for the Google Play billing helper (the in-app billing service can't be had here): only
 * the members that Main calls.
 */
package biz.gallelor.util;

/** A paid product, with the developer payload that its purchase flow was given. */
public class Purchase {
	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
