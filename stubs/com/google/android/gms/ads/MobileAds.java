// Stand-in for the Google Mobile Ads SDK's entry point: it reaches no ad service and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

	private MobileAds() {
	}

	/** Reports at once that initialisation is done, as there is nothing to set up. */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// The listener runs inside initialize, whereas the SDK calls it back later.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}
