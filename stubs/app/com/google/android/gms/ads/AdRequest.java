// Stand-in for the ad network's AdRequest (no ad network here): only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest()
	{
	}

	public static class Builder {
		public Builder addTestDevice(String _deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
