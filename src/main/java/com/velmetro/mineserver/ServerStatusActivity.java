/*
 * Shows the live status of one server whose JSON object and list position arrive as the intent
 * extras "server" and "position", and polls it every two seconds while the screen is visible. Each
 * poll fills the player, version and delay labels and the LagView. Private shared preferences hold
 * a launch counter that drives the rate dialog and the day of the last vote. The connect button
 * appends the server to a text list in external storage, and some positions are gated by a
 * purchase. The action-bar star adds or removes the server in the favourites kept by AppDataMgr,
 * and purchase results come back through onActivityResult.
 */
package com.velmetro.mineserver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.velmetro.query.MCQuery;
import com.velmetro.query.QueryResponse;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStatusActivity extends Activity {
	/**
	 * Used only to build query in onCreate; the intent's values replace them before the first
	 * poll.
	 */
	String addr="mineserver.example";
	int port=19132;
	
	TextView mIPTxt,mPortTxt,mDelayTxt,mPlayersTxt,mVersionTxt;
	LagView lagView;
	MCQuery query;
	QueryResponse response;
	ImageButton connectBtn,favBtn;
	String name="MINESERVER";
	ImageView imageView;
	JSONObject jsonObj;
	
	Button voteServerBtn;
	/**
	 * Openings counted since the rate dialog last appeared, mirrored to the "count" preference.
	 */
	int count=0;
	/**
	 * Set in onPause and cleared in onResume; MyTask reads it to decide whether to schedule the
	 * next poll.
	 */
	Boolean isStop=false;
	Boolean isFav=false;
	
	InterstitialAd mInterstitialAd;
	TextView voteTextView;
	SharedPreferences prefs;
	InAppBilling mInAppBilling;
	/**
	 * Parsed from the "position" extra; it stays 0 if the server JSON fails to parse, which leaves
	 * connect ungated.
	 */
	int serverID=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_status);
		mInAppBilling = new InAppBilling(this);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		if (!prefs.getBoolean("IsRated",false))
		{
			// The count grows by one per opening, and reaching 4 resets it to 0 and shows the
			// dialog, so the dialog appears on every fourth opening until "IsRated" is set.
			count = prefs .getInt("count", 0);
			count++;
			if (count > 3)
			{
				count = 0;
				ShowRateAppDialog();
			}
			prefs.edit().putInt("count", count).commit();
		}
		
		// When everything is purchased the banner is hidden and mInterstitialAd stays null.
		if (!InAppBilling.GetPurchaseAllStatus())
		{
			InitAds();
		}
		else
		{
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}
		// Created with the defaults so query already exists; SetAddr_Port later points it at the
		// chosen server.
		query=new MCQuery(addr,port);
		mIPTxt=(TextView)findViewById(R.id.ipTextView);
		mPortTxt=(TextView)findViewById(R.id.portTextView);
		mPlayersTxt=(TextView)findViewById(R.id.playersTextView);
		mVersionTxt=(TextView)findViewById(R.id.versionTextView);
		mDelayTxt=(TextView)findViewById(R.id.delayTextView);
		lagView=(LagView)findViewById(R.id.lagView);
		voteTextView=(TextView)findViewById(R.id.voteTextView);
		imageView=(ImageView) findViewById(R.id.imageView);
		
		connectBtn=(ImageButton)findViewById(R.id.connectBtn);
		connectBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Positions 0 through 5 always connect. Higher ones need the purchase, but only
				// while AppDataMgr.PurchaseFlag is 1.
				if (serverID<=5)
				{
					connectToServer();
				}
				else
				{
					if (AppDataMgr.PurchaseFlag==1)
					{
						if (!InAppBilling.GetPurchaseAllStatus())
						{
							ShowBuyDialog();
						}
						
						else
						{
							connectToServer();
						}
					}
					else
					{
						connectToServer();
					}
					
				}
				
			}
		});
		voteServerBtn=(Button)findViewById(R.id.voteBtn);
		voteServerBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				ShowVoteDialog();		
			}
		});
		
		// A vote saved on day 44 and checked on day 45 of the same year gives a difference of 1,
		// so voting reopens. Across a year end the difference is about 1000, which also reopens
		// it.
		int currentDay = voteDay();
	
		int votedDay=prefs.getInt("dayVote", 0);
		// The stored default is 0, so this holds only when the saved day is today.
		if (Math.abs(currentDay-votedDay)<1)
		{
			voteServerBtn.setText("Thank you!");
			voteServerBtn.setEnabled(false);
			voteTextView.setText("You already voted today!");
		}
		else
		{
			voteServerBtn.setText("VOTE");
			voteServerBtn.setEnabled(true);
			voteTextView.setText("You should vote your favorite Server");
		}
		
		
		// If the "server" JSON does not parse, the labels, image and query address keep their
		// defaults and no poll starts here, though onResume still starts one.
		try {
			jsonObj=new JSONObject(getIntent().getStringExtra("server"));
			serverID=Integer.parseInt(getIntent().getStringExtra("position"));
			addr=jsonObj.optString("ADDRESS");
			port=jsonObj.optInt("PORT");
			name=jsonObj.optString("NAME");
			
			
			mIPTxt.setText(addr);
			mPortTxt.setText(String.valueOf(port));
			String url=jsonObj.optString("IMAGE_URL");		
			Glide.with(this).load(url).into(imageView);
			query.SetAddr_Port(addr, port);
			// onResume also starts a task right after onCreate; each task re-posts its own
			// successor.
			new MyTask().execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		// Runs after the intent is parsed, so the title shows the server's name and the star
		// reflects jsonObj.
		CreateActionBar();
	}
	// Today as year*1000 + day of the year: the vote is saved and checked in this form.
	private static int voteDay()
	{
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR)*1000+c.get(Calendar.DAY_OF_YEAR);
	}
	private void CreateActionBar()
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "Minecrafter.Reg.ttf");  

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar);

		((TextView) mActionBar.getCustomView().findViewById(R.id.title)).setTypeface(font);

		((TextView) mActionBar.getCustomView().findViewById(R.id.title))
		.setText(name);

		mActionBar.show();
		
		// The star lives in the custom action-bar layout, so it is found only after setCustomView.
		favBtn=(ImageButton) mActionBar.getCustomView().findViewById(R.id.favBtn);
		favBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFav flips before the branch, so each tap alternates between adding and
				// removing the server.
				isFav=!isFav;
				if (isFav==true)
				{
					favBtn.setImageResource(R.drawable.star_on);
					AppDataMgr.AddServerToFav(jsonObj);
				}
				else
				{
					favBtn.setImageResource(R.drawable.star_off);
					AppDataMgr.RemoveServerFromFav(jsonObj);
				}
			}
		});
		// Sets the initial star and isFav from stored favourites, so the first tap does the
		// opposite of the current state.
		Boolean isInFav=AppDataMgr.CheckIsInFavList(jsonObj);
		if (isInFav==true)
		{
			favBtn.setImageResource(R.drawable.star_on);
			isFav=true;
		}
		else
		{
			isFav=false;
			favBtn.setImageResource(R.drawable.star_off);
		}
		
	}
	/**
	 * The banner is requested once. The interstitial gets a new request each time one is closed,
	 * so a later ShowAd can find one already loaded.
	 */
	private void InitAds()
	{
		// Look up the AdView as a resource and load a request.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Prepare the Interstitial Ad Activity
		mInterstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Interstitial Ad load Listener
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				requestNewInterstitial();

			}
		});
		// Initiate a generic request to load it with an ad
		requestNewInterstitial();
	}
	private void requestNewInterstitial() {

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void ShowAd() {
		// If no interstitial has finished loading, nothing is shown and no request is made here.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
	/**
	 * Voting is recorded only in local preferences; the same "Thank you!" state that onCreate
	 * restores is applied at once.
	 */
	private void ShowVoteDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.vote_dialog);
		
		Button voteBtn = (Button) dialog.findViewById(R.id.voteBtn);
		voteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					voteServerBtn.setText("Thank you!");
					voteServerBtn.setEnabled(false);
					voteTextView.setText("You already voted today!");
					int currentDay = voteDay();
					// Saves today, which the check in onCreate compares on later openings.
					prefs.edit().putInt("dayVote", currentDay).commit();
				}
			});
		
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();

				}
			});	
		dialog.show();
	}
	/**
	 * Accepting opens the store page in the market app, falls back to the web store page when no
	 * activity handles that URI, then sets "IsRated" so onCreate stops counting. Cancel leaves the
	 * count at 0, so the dialog returns four openings later.
	 */
	private void ShowRateAppDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);
		
		Button rateAppBtn = (Button) dialog.findViewById(R.id.rateAppBtn);
		rateAppBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
							
						final Uri uri = Uri.parse("market://details?id="
								+ getPackageName());
						final Intent goToMarket = new Intent(Intent.ACTION_VIEW,
								uri);
						goToMarket
								.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
										| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ getPackageName())));
						}
						prefs.edit().putBoolean("IsRated", true).commit();
					}
				});
		
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();

				}
			});	
		dialog.show();
	}
	/**
	 * Starts the purchase flow, whose result arrives in onActivityResult and is handed to
	 * mInAppBilling.
	 */
	private void ShowBuyDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.buy_dialog);
		
		Button buyBtn = (Button) dialog.findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				
					mInAppBilling.LaunchPurchase("com.velmetro.all");
					}
				});
		
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBuyBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();

				}
			});	
		dialog.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		isStop=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isStop=false;
		// A new poll chain starts on every resume, including the first one right after onCreate.
		new MyTask().execute();
	}
	/**
	 * fullStat runs off the main thread, and its result reaches onPostExecute through the shared
	 * response field.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			response=query.fullStat();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
				// A null response or one whose dataLength is below 19 leaves the previous values
				// on screen, but polling still continues.
				if (response!=null && response.dataLength>=19)
				{
					String players=response.getOnlinePlayers()+"/"+response.getMaxPlayers();
					mPlayersTxt.setText(players);
					mVersionTxt.setText(response.getVersion());
					mDelayTxt.setText(response.getDelayTime()+"ms");
					lagView.setValue(response.getDelayTime());

				}
				// Poll the server again every 2 seconds while the activity is visible
				if (isStop!=true)
				{
					// onPostExecute runs on the main thread, so this Handler posts the next task
					// there. isStop is checked only when a task finishes, so a task already
					// running at pause still updates the views.
					Handler h=new Handler();
					h.postDelayed(new Runnable()
					{
						@Override
						public void run() {
							new MyTask().execute();
						}
					}, 2000);
				}
				

		}
	}
	private void connectToServer()
	{
						Log.d("========", "");
						// The list sits in a fixed folder under the external storage root.
						File sdcard = Environment.getExternalStorageDirectory();
						File dir = new File(sdcard.getAbsolutePath()+"/games/com.mojang/minecraftpe");
						
						File file = new File(dir,"external_servers.txt");
						StringBuilder text = new StringBuilder();
						// Starting at 0 means a missing or empty file gives the new entry number
						// 1.
						int max=0;
						// Only the text before the first ':' of each line is taken as the entry
						// number.
						try (BufferedReader br = new BufferedReader(new FileReader(file))) {
						    String line;

						    while ((line = br.readLine()) != null) {
						        text.append(line);
						        text.append('\n');
						        String[] arr=line.split(":");
						        try {
						            int index=Integer.parseInt(arr[0]);
						            if (index>=max) max=index;
						        } catch (NumberFormatException e) {
						            // a blank or malformed line is kept but gives no number
						        }
						    }
						}
						catch (IOException e) {
						    //You'll need to add proper error handling here
						}
						 // If the folder does not exist the stream cannot be opened, so the stack
						 // trace is printed and no toast appears.
						 try (FileOutputStream f = new FileOutputStream(file)) {
							 // Opening the stream truncates the file, so all earlier lines are
							 // written back from text before the new entry. With entries 1 and 3,
							 // the appended line is "4:name:addr:port".
							 	// Each tap adds another entry, even for a server that is already
							 	// listed.
							 	text.append((max+1)+":"+name+":"+addr+":"+port);
								text.append('\n');
								f.write(text.toString().getBytes());
								Toast.makeText(this, "Connected,reopen MineCraft game and join to Server", Toast.LENGTH_SHORT).show();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // mInAppBilling is created at the start of onCreate, so results normally go to it
	        // first.
	        if (mInAppBilling != null) {
	            // Pass on the activity result to the helper for handling
	            if (!mInAppBilling.HandleActivityResult(requestCode, resultCode, data)) {
	                // not handled, so handle it ourselves (here's where you'd
	                // perform any handling of activity results not related to in-app
	                // billing...
	                super.onActivityResult(requestCode, resultCode, data);
	            }
	            else {
	                Log.d("", "onActivityResult handled by IABUtil.");
	            }
	        }
	    }
}
