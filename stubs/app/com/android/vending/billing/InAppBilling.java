// Stand-in for Play billing (no store here): it always answers unpaid and starts no purchase.
// Only a test's own call to SetPurchaseAllStatus may make GetPurchaseAllStatus() true.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class InAppBilling {
	private static boolean purchasedAll = false;
	private Activity activity;

	public InAppBilling(Activity _activity)
	{
		activity = _activity;
	}

	public static boolean GetPurchaseAllStatus()
	{
		return purchasedAll;
	}

	// for tests only
	public static void SetPurchaseAllStatus(boolean _purchased)
	{
		purchasedAll = _purchased;
	}

	public void LaunchPurchase(String _sku)
	{
		Toast.makeText(activity, "Purchases are not available: " + _sku, Toast.LENGTH_SHORT).show();
	}

	// No purchase was started, so no result is this helper's to handle.
	public boolean HandleActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		return false;
	}
}
