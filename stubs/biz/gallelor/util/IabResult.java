/*
 * Stand-in for the Google Play billing helper (the in-app billing service can't be had here): only
 * the members that Main calls.
 */
package biz.gallelor.util;

/** The outcome of a billing operation. */
public class IabResult {
	private final boolean success;

	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
