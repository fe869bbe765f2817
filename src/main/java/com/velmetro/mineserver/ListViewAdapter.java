/*
 * Turns a JSON array of server entries into list rows showing the NAME and PLAYERS text and an
 * image loaded from IMAGE_URL with Glide. Rows are recycled through a ViewHolder stored as each
 * view's tag. When AppDataMgr.AdsFlag is 1, row 5 shows a banner ad in place of the image. SetData
 * only swaps the array, so callers follow it with notifyDataSetChanged, as MainActivity does.
 */
package com.velmetro.mineserver;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class ListViewAdapter extends BaseAdapter {
  Context mContext;
  JSONArray jsonArr;
  Typeface font;
Random random;
  public ListViewAdapter(Context c, JSONArray _jsonArr) {
      mContext = c;
      jsonArr = _jsonArr;
      font = Typeface.createFromAsset(mContext.getAssets(), "Minecrafter.Reg.ttf");
      currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
      random = new Random();
      r = random.nextInt(26);
  }

  int currentDay = 0; 
  public void SetData(JSONArray _jsonArr)
  {
	  jsonArr = _jsonArr;
	  
	  
  }
   
  @Override
  public int getCount() {
      // Each array entry is one row; the ad row replaces an entry's image rather than adding a
      // row.
      return jsonArr.length();
  }

  @Override
  public Object getItem(int position) {
      // Returns null for every position, so code reading the list uses the array itself, as
      // MainActivity's click handler does with listViewData.
      return null;
  }

  @Override
  public long getItemId(int position) {
      return position;
  }
  boolean isFav = false;
  int r;
  @Override
  public View getView(int position, View view, ViewGroup parent) {

  	        String url = "";
  	        String name = "";
  	        String player = "";
  	        
  	        r = random.nextInt(26);
  	        
  	        ViewHolder holder;
  	        // A null view means there is no row to reuse, so a new one is inflated and its child
  	        // views are looked up once and kept in the holder.
  	        if (view == null) {
  	            holder = new ViewHolder();
  	            LayoutInflater inflater = (LayoutInflater) mContext
  	                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	                   view = inflater.inflate(R.layout.listview_item, parent, false);
  	                   holder.nameView = (TextView) view.findViewById(R.id.textView);
  	                   holder.playerView = (TextView) view.findViewById(R.id.playerView);
  	                   holder.imageView = (ImageView) view.findViewById(R.id.image);
  	                   holder.mAdView = (AdView) view.findViewById(R.id.adView);
  	            view.setTag(holder);
  	        } else {
  	            holder = (ViewHolder) view.getTag();
  	        }

  	            
  	                  
  	                   // a recycled row may come from another position, so both views are set each time
  	                   if(AppDataMgr.AdsFlag == 1)
  	                   {
  	                	// Position is zero-based, so the ad takes the sixth row and hides that
  	                	// entry's image.
  	                	if(position == 5 )
	                    {

	          			AdRequest adRequest = new AdRequest.Builder().build();
	          			holder.mAdView.loadAd(adRequest);
	          			holder.mAdView.setVisibility(View.VISIBLE);
	          			holder.imageView.setVisibility(View.GONE);
	          			
	                    }
  	                	else
  	                	{
  	                		holder.mAdView.setVisibility(View.GONE);	
  	                		holder.imageView.setVisibility(View.VISIBLE);
  	                	}

  	                   }
  	                   else
  	                   {
  	                		holder.mAdView.setVisibility(View.GONE);
  	                   }
  	                  
  	        
  	   
		    
		    try {
				// Fields are read in order, so an entry missing IMAGE_URL still shows its name,
				// while the exception skips reading the URL and players, which keep their initial
				// values.
				name = jsonArr.getJSONObject(position).getString("NAME");
				url = jsonArr.getJSONObject(position).getString("IMAGE_URL");
				player = jsonArr.getJSONObject(position).getString("PLAYERS");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		    		
		    		try {
						
		    			holder.nameView.setText(name);
		    			holder.playerView.setText(player);
		    			// Glide cancels any earlier load bound to this recycled ImageView, so a
		    			// reused row doesn't end up with an older row's image.
		    			Glide.with(mContext).load(url).into(holder.imageView);

		    			
		    		} catch (Exception e) {
						e.printStackTrace();
					}
		    		 
	 return view;

  	    }
  	    
  	    static class ViewHolder {
  	    	TextView nameView;
  	    	TextView playerView;
  	    	ImageView imageView;
  	    	  AdView mAdView;
  	    }
  
  	    
}
