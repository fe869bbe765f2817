// Stand-in for the ad network's banner (no ad network here): a plain view that a layout can hold.
// Nothing real loads; a requested banner shows the word "Ad" in its place.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context _context)
	{
		super(_context);
	}

	public AdView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}

	public void loadAd(AdRequest _request)
	{
		setText("Ad");
	}
}
