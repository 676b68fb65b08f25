// Stand-in for the Google Mobile Ads SDK (not served by any registry): it never fills an ad.
package com.google.android.gms.ads;

/**
 * A request for one ad, made with its Builder. ERROR_CODE_NO_FILL is the code of a load that got
 * no ad.
 */
public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/**
	 * Builds a plain request.
	 */
	public static final class Builder {

		public final AdRequest build() {
			return new AdRequest();
		}
	}
}
