// Stand-in for the Google Mobile Ads SDK's initialisation callback; shows no ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus initializationStatus);
}
