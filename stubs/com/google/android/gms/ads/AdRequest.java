/*
 * Stand-in for AdMob (an ad service that can't be had here): only the members that App calls.
 */
package com.google.android.gms.ads;

/** A request for an ad; the stand-in serves a placeholder for every request. */
public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
