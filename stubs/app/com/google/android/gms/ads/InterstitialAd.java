// Stand-in for the ad network's interstitial (no ad network here): nothing ever loads, so nothing shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context _context)
	{
	}

	public void setAdUnitId(String _adUnitId)
	{
	}

	public void setAdListener(AdListener _listener)
	{
	}

	public void loadAd(AdRequest _request)
	{
	}

	public boolean isLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
