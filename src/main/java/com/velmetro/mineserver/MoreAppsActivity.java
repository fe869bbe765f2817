/*
 * Shows a list of apps read as JSON from a server. onCreate sets up the custom action bar, shows
 * the progress bar and starts MyTask. MyTask fetches the text on a worker thread, then on the UI
 * thread parses it, stores the "APPS" array in AppList and calls Start to bind the list. Tapping a
 * row opens that entry's "LINK" with an ACTION_VIEW intent. Start must run only after AppList is
 * replaced, because the adapter and the click handler both read that field.
 */
package com.velmetro.mineserver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsActivity extends Activity {
	
	ListView mListView;
	ProgressBar progressBar;
	MoreApp_ListViewAdapter adapter;
	/**
	 * Written by the worker thread and read in onPostExecute; text that is not a JSON object makes
	 * parsing throw, and a toast is shown instead of the list.
	 */
	String jsonDataString = "";
	/**
	 * The adapter and the click handler index this same array by list position, so row n opens
	 * entry n's link.
	 */
	JSONArray AppList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_apps);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		CreateActionBar();
		// Stays visible until onPostExecute hides it.
		progressBar.setVisibility(View.VISIBLE);
		new MyTask().execute();
		
	}
	
	private void Start()
	{
		mListView = (ListView) findViewById(R.id.moreAppsListView);
		adapter = new MoreApp_ListViewAdapter(MoreAppsActivity.this, AppList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// optString gives an empty string when an entry has no "LINK" key.
					Uri uri = Uri.parse(AppList.getJSONObject(position).optString("LINK"));
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// NO_HISTORY keeps the opened screen out of the back stack, and NEW_DOCUMENT
					// with MULTIPLE_TASK opens it in a new task on each tap.
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT
							|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						// When no installed app handles the URI, the exception is caught and the
						// tap does nothing.
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}
	
	private class MyTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			
			jsonDataString = AppDataMgr.GetFileFromServer("app_list.json", "/root/www/Android/0.APP_LIST/JSON/");
			return null;
		}
     
		protected void onPostExecute(Void result) {
			// Hidden before parsing, so it disappears whether parsing succeeds or fails.
			progressBar.setVisibility(View.GONE);
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonDataString);
				AppList = jsonObj.optJSONArray("APPS");
				Start();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MoreAppsActivity.this, "Check Your Connecion", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void CreateActionBar()
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "Minecrafter.Reg.ttf");
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar);
		((TextView)mActionBar.getCustomView().findViewById(R.id.title)).setTypeface(font);
		((TextView)mActionBar.getCustomView().findViewById(R.id.title)).setText("MORE APPS");
		mActionBar.show();
		
		// The shared action bar layout carries this button, and this screen hides it.
		ImageButton favBtn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.favBtn);
		favBtn.setVisibility(View.GONE);
		

	}
	
}
