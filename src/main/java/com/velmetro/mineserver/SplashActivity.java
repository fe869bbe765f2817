/*
 * Makes sure the server list is loaded before MainActivity opens. If AppDataMgr.ServerList already
 * has entries it goes straight on. Otherwise a background task downloads the JSON, parses it into
 * AppDataMgr and loads favourites, and onPostExecute either opens MainActivity or shows a toast.
 */
package com.velmetro.mineserver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

public class SplashActivity extends Activity {
	/**
	 * Raw text of the last download, kept in a static field.
	 */
	static String jsonDataString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getActionBar().hide();
		if (AppDataMgr.ServerList==null || AppDataMgr.ServerList.length()==0)
		{
			new MyTask().execute();
		}
		else
		{
			Intent intent=new Intent(getApplicationContext(), MainActivity.class);
			// Clearing the task removes the splash screen, so Back from MainActivity does not
			// return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
			startActivity(intent);
		}
		
	}
	private class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			jsonDataString=AppDataMgr.GetFileFromServer("mineserver_1.0.json","/root/www/Android/MINECRAFT_APPS/3.MINESERVER/JSON");
			AppDataMgr.GetJSONData(jsonDataString);
			// Favourites are loaded after the list is parsed, still off the main thread.
			AppDataMgr.LoadFav(SplashActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no list (a failed download) or an empty one the app stays on the splash screen
			// after the toast, and there is no retry here.
			if (AppDataMgr.ServerList==null || AppDataMgr.ServerList.length()==0)
			{
				Toast.makeText(SplashActivity.this, "Check Your Connecion", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent=new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);			
				startActivity(intent);
			}
		}
	}
}
