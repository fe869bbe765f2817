/*
 * Main screen listing servers from AppDataMgr.ServerList, or the favourites in AppDataMgr.FavList
 * when the star button is on, with a search box that filters by name as the user types. Tapping a
 * row opens ServerStatusActivity with that entry's JSON. After setup, onCreate starts a chain of
 * MyTask runs that query one server at a time, write a PLAYERS text into its ServerList entry and
 * refresh the list after each. Banner and interstitial ads are set up only when InAppBilling
 * reports no full purchase. ServerList must be filled before this activity starts, since Start and
 * MyTask read it directly.
 */
package com.velmetro.mineserver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.velmetro.query.MCQuery;
import com.velmetro.query.QueryResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {
	ListView mListView;
	JSONArray listViewData = new JSONArray();
	ListViewAdapter adapter;
	ImageButton favBtn;
	EditText searchEditTxt;
	MCQuery query;
	QueryResponse response;
	/**
	 * Static, so it outlives this instance: a new MainActivity in the same process continues
	 * polling from where the last one stopped instead of from 0.
	 */
	static int index = 0;
	/**
	 * Counts failed queries since the last placeholder was written; a success doesn't reset it.
	 */
	int failedCnt = 0;
	InterstitialAd mInterstitialAd;
	InAppBilling mInAppBilling;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		CreateActionBar(); 
		
		mInAppBilling = new InAppBilling(this);
		
		
		
		if (!InAppBilling.GetPurchaseAllStatus()) {
			
			InitAds();
		} else {
			final AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}
		
		query = new MCQuery();
		
		Start();
		// Start must run first, because MyTask's results refresh the adapter it creates.
		new MyTask().execute();
		
	}

	/**
	 * Chooses the source that the list, the search and onResume use: FavList when true, ServerList
	 * when false.
	 */
	Boolean isFav = false;
	
	@Override
	protected void onResume() {
		
		
		super.onResume();
		
		// check if fav is on or off
		if (isFav) {
			favBtn.setImageResource(R.drawable.star_on);
			// Re-reading the static field picks up a replaced array, but it also swaps any
			// filtered list for the full list of the current mode; the search text is not
			// re-applied.
			listViewData = AppDataMgr.FavList;
			
		} else {
			favBtn.setImageResource(R.drawable.star_off);
			listViewData = AppDataMgr.ServerList;
		}

		// update listview
		adapter.SetData(listViewData);
		adapter.notifyDataSetChanged();
	}

	private void Start()
	{
			listViewData = AppDataMgr.ServerList;
			mListView = (ListView)findViewById(R.id.mainListView);
			adapter = new ListViewAdapter(this, listViewData);
	        mListView.setAdapter(adapter); 
	        
	        
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	 
	            	 Intent intent = new Intent(MainActivity.this, ServerStatusActivity.class);
	            	
	            	 //get data and send it via intent
	            	 intent.putExtra("server",listViewData.optJSONObject(position).toString());
	            	 intent.putExtra("position",String.valueOf(position));
	            	 startActivity(intent);
	             }
	        }); 
	        
	        searchEditTxt = (EditText) findViewById(R.id.searchEditTxt);
	        // Not focusable until tapped, so the keyboard doesn't open when the screen starts; the
	        // first tap makes the field focusable and shows the keyboard if it gained focus.
	        searchEditTxt.setFocusable(false);
	        searchEditTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
        	    	searchEditTxt.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    if(v.isFocused())
                    {
                    	 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                         imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                    }
                }
            });
		    searchEditTxt.addTextChangedListener(new TextWatcher() {
		        public void afterTextChanged(Editable editable) {
		        }

		        public void beforeTextChanged(CharSequence s, int start,
		                int count, int after) {
		        }

		        public void onTextChanged(CharSequence s, int start,
		                int before, int count) {
		                // filter the list as the text changes
		                DoSearch();

		        }
		    });
		    
		    linkToMoreApps();
	}
	
	private void linkToMoreApps()
	{
		Button fbBtn = (Button) findViewById(R.id.fbBtn);
		fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(MainActivity.this, MoreAppsActivity.class);
		    	startActivity(intent);
            }
        });
	}
	
	/**
	 * Builds a new array of the entries whose NAME contains the query, ignoring case; an empty
	 * query keeps every entry. The matches are the same JSONObject instances as in the source, so
	 * PLAYERS updates from MyTask also appear in a filtered list.
	 */
	private void DoSearch()
	{
		String keySearch = searchEditTxt.getText().toString();
		JSONArray jsArr = new JSONArray();
		JSONArray data;
		
		if (isFav) {
			data = AppDataMgr.FavList;
		} else{
			data = AppDataMgr.ServerList;
		}
		
		try {
			for (int i = 0; i < data.length(); i++) {
				
				// An entry without a NAME throws and stops the loop, leaving only the matches
				// found before it.
				String name = data.getJSONObject(i).getString("NAME");
				
				if(name.toLowerCase().contains(keySearch.toLowerCase()))
				{
					jsArr.put(data.getJSONObject(i));
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listViewData = jsArr;
		// update listview
        adapter.SetData(listViewData);
		adapter.notifyDataSetChanged();
		
		
	}
	
	private void CreateActionBar()
	{
		
		Typeface font = Typeface.createFromAsset(getAssets(), "Minecrafter.Reg.ttf");   
        ActionBar mActionBar = getActionBar();    
        
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);    
        mActionBar.setCustomView(R.layout.actionbar);     
        ((TextView) mActionBar.getCustomView().findViewById(R.id.title)).setTypeface(font);
        ((TextView) mActionBar.getCustomView().findViewById(R.id.title)).setText("MineServer");
        mActionBar.show(); 
        
        
        favBtn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.favBtn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Switching modes shows the full list of the new mode; the search text stays in
            	// the box but filters only after it next changes.
            	isFav = !isFav;
            	
            	if(isFav)
            	{
            		favBtn.setImageResource(R.drawable.star_on);
            		listViewData = AppDataMgr.FavList;
            		
            	}
            	else
            	{
            		favBtn.setImageResource(R.drawable.star_off);
            		listViewData = AppDataMgr.ServerList;
            	}
            	
            	// update listview
            	adapter.SetData(listViewData);
            	adapter.notifyDataSetChanged();
            	

            }
        });
	}

	
	private void InitAds()
	{
		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Create the interstitial.
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("");

	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	        	// Loading a new interstitial once one is closed keeps an ad ready for the next
	        	// showing.
	        	requestNewInterstitial();
	        }
	    });

	    // Begin loading your interstitial.
	    requestNewInterstitial();
	}
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	            .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	            .build();

	    mInterstitialAd.loadAd(adRequest);
	}
	
	private void ShowAd() {
	    if (mInterstitialAd.isLoaded()) {
	        mInterstitialAd.show();
	    }
	}
	
	
	 private class MyTask extends AsyncTask<Void, Void, Void> {

	    
		 
		@Override
	    protected Void doInBackground(Void... params) {
			
			try {
				String addr = AppDataMgr.ServerList.getJSONObject(index).optString("ADDRESS");
				// optInt gives 0 when PORT is missing or not a number.
				int port = AppDataMgr.ServerList.getJSONObject(index).optInt("PORT");
				
				query.SetAddr_Port(addr, port);
				
				// The result is kept in the response field for onPostExecute, which runs on the UI
				// thread and can touch the adapter.
				response = query.fullStat();
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	// a finished or recreated screen polls no further
	    	if (isDestroyed()) return;
	    	// A null reply or one with dataLength under 19 counts as a failure, and the same index
	    	// is queried again on the next run.
	    	if(response == null || response.dataLength<19)
		    {
	    		failedCnt ++ ;
	    		
	    		// Example: if the server at index 2 fails on eight runs since the last
	    		// placeholder, failedCnt reaches 8, the entry gets Players: ---/--- and polling
	    		// moves on to index 3.
	    		if (failedCnt > 7) {
	    			failedCnt= 0;
	    			String players = "Players: ---/---";
				
					try {
						AppDataMgr.ServerList.getJSONObject(index).put("PLAYERS", players);
					    adapter.SetData(listViewData);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					index++;
				}
		    	
		    	
		    }
		    else
		    {
		    	String players = "Players: "+response.getOnlinePlayers()+"/"+response.getMaxPlayers();
		    	
		    	try {
					AppDataMgr.ServerList.getJSONObject(index).put("PLAYERS", players);
					adapter.SetData(listViewData);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	
		    	index++;
		    	
		    	
		    }
			// Each run starts the next only while index is in range, so servers are polled one
			// after another and the chain ends after the last.
			if(index < AppDataMgr.ServerList.length())
		    {
		    new MyTask().execute();
		    }
	    	
	        
	    }
	}
}
