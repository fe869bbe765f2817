/*
 * Adapter that turns a JSON array of app entries into list rows with the NAME text and an icon
 * that Glide loads from ICON. Rows are recycled through a ViewHolder kept as each view's tag.
 * SetData swaps the array without redrawing, so notifyDataSetChanged must follow it.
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

import org.json.JSONArray;
import org.json.JSONException;

public class MoreApp_ListViewAdapter extends BaseAdapter {
  Context mContext;
  JSONArray jsonArr;
  Typeface font;
  public MoreApp_ListViewAdapter(Context c, JSONArray _jsonArr) {
      mContext = c;
      jsonArr = _jsonArr;
  }


  public void SetData(JSONArray _jsonArr)
  {
	  jsonArr = _jsonArr;
  }
   
  @Override
  public int getCount() {
      return jsonArr.length();
  }

  @Override
  public Object getItem(int position) {
      // Returns null for every position, so item data must be read from the array.
      return null;
  }

  @Override
  public long getItemId(int position) {
      return position;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent) {

  	        String url = "";
  	        String name = "";
  	    
  	        ViewHolder holder;
  	        // A null view means there is no row to reuse, so a new one is inflated and its child
  	        // views are looked up once and stored in the holder.
  	        if (view == null) {
  	            
  	            LayoutInflater inflater = (LayoutInflater) mContext
  	                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	                   view = inflater.inflate(R.layout.moreapp_listview_item, parent, false);
  	                   holder = new ViewHolder();
  	                   holder.nameView = (TextView) view.findViewById(R.id.appName);
  	                   holder.imageView = (ImageView) view.findViewById(R.id.icon);
  	            view.setTag(holder);
  	        } else {
  	            holder = (ViewHolder) view.getTag();
  	        }
  	   
		    
		    try {
				// NAME is read before ICON, so an entry missing ICON still shows its name while
				// url keeps its initial value.
				name = jsonArr.getJSONObject(position).getString("NAME");
				url = jsonArr.getJSONObject(position).getString("ICON");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		    		
		    		try {
						
		    			holder.nameView.setText(name);

		    			
		    		} catch (Exception e) {
						e.printStackTrace();
					}
		    		// This runs outside the try, so Glide is asked to load even when reading the
		    		// entry failed; it replaces any earlier request on the recycled ImageView.
		    		Glide.with(mContext).load(url).into(holder.imageView);
  	    
  	        return view;

  	    }
  	    
  	    static class ViewHolder {
  	    	TextView nameView;
  	    	
  	    	ImageView imageView;
  	    }
  
  	    
}
