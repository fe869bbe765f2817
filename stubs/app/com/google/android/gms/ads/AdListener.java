// Stand-in for the ad network's AdListener (no ad network here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed()
	{
	}
}
