/*
 * Shows connection details for a server passed in by the caller, beside a help page in a WebView,
 * with banner and interstitial ads. onCreate builds the action bar, starts the ads, loads mURL
 * with JavaScript enabled, then parses the "server" intent extra to fill the address and port
 * fields. The interstitial loads at once and reloads each time it is closed. A Handler shows it
 * once after 3 seconds if it has loaded, and onDestroy removes that pending callback.
 */
package com.velmetro.mineserver;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayFullActivity extends Activity {

	String mTitle;
	String mURL = "http://mineserver.example/iOS/1.MINECRAFT_APPS/4.MINESERVER/HELP/";
	WebView mWebView;
	TextView ipTextView, portTextView;
	InterstitialAd mInterstitialAd;
	/**
	 * Kept as a field so onDestroy can cancel the delayed show on the same Handler.
	 */
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play_full);
		CreateActionBar();
		
		ipTextView = (TextView) findViewById(R.id.ipTextView);
		portTextView = (TextView) findViewById(R.id.portTextView);
		
		InitAds();
		
		mWebView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient()); 
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mWebView.loadUrl(mURL);
		
		//Parsing my server details
		JSONObject jsonObj;
		try {
			// The caller must pass a JSON string under "server" with "ADDRESS" and "PORT"; the
			// address is set first, so a missing "PORT" throws after the address shows and leaves
			// the port field unset.
			jsonObj = new JSONObject(getIntent().getStringExtra("server"));
			ipTextView.setText(jsonObj.getString("ADDRESS"));
			portTextView.setText(jsonObj.getString("PORT"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	
	private void CreateActionBar()
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "Minecrafter.Reg.ttf");
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar);
		((TextView)mActionBar.getCustomView().findViewById(R.id.title)).setTypeface(font);
		((TextView)mActionBar.getCustomView().findViewById(R.id.title)).setText("CONNECT TO SERVER");
		mActionBar.show();
		
		ImageButton favBtn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.favBtn);
		favBtn.setVisibility(View.GONE);
		

	}
	
	private void InitAds()
	{
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		//Set listener
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        // Loads a fresh ad after each close so one is ready if show is called again.
		        requestNewInterstitial();
		    }
		});
		// Begin loading your interstitial.
		requestNewInterstitial();
		
		//Show Interstitial, after 3 secs
		handler = new Handler();
		// Runs on the UI thread's looper after 3000 ms.
		handler.postDelayed(new Runnable() {
		      @Override
		      public void run() {
		          ShowAd();
		      }
		 }, 3000);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// drop the interstitial still waiting to show
		handler.removeCallbacksAndMessages(null);
	}
	
	private void requestNewInterstitial() {
	    // The test device string marks requests from a matching device as test requests.
	    AdRequest testAdRequest = new AdRequest.Builder()
	        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	        .build();

		mInterstitialAd.loadAd(testAdRequest);
	}
	 
	private void ShowAd()
	{
		// ShowAd is only called from the delayed runnable, so an ad that has not loaded within 3
		// seconds is not shown.
		if (mInterstitialAd.isLoaded()) {
			 mInterstitialAd.show();
		}
	}

	
}
