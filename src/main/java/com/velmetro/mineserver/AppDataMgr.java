/*
 * Keeps the app's shared data in static fields: the server list and two flags parsed from a JSON
 * text, and a favourites array saved in SharedPreferences. GetJSONData must run before any screen
 * reads ServerList. LoadFav must run before AddServerToFav or RemoveServerFromFav, because their
 * save step, UpdateFav, writes through the prefs that LoadFav sets. Favourites are matched by
 * their NAME field, ignoring case. GetFileFromServer fetches a remote file's text over SFTP with
 * JSch, and xorDecrypt turns a Base64 text into a string by XOR with a key.
 */
package com.velmetro.mineserver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataMgr {  
	
	
	/**
	 * Starts as an empty array so favourite checks work before LoadFav runs; LoadFav replaces it
	 * with the stored array.
	 */
	public static JSONArray FavList = new JSONArray();
	/**
	 * Null until GetJSONData runs, and stays null if the JSON has no Server_Category array, since
	 * optJSONArray returns null rather than throwing.
	 */
	public static JSONArray ServerList;
	static SharedPreferences prefs;
	static int PurchaseFlag = 0;
	final static String adsString = "";
	/**
	 * ListViewAdapter shows an ad row only when this is 1.
	 */
	static int AdsFlag =  0;
	
	
	//============= data from server  =====================
	public static void GetJSONData(String _jsonStr)
	{
		JSONObject ServerInfo;
		
		try {
		ServerInfo = new JSONObject(_jsonStr);
		
		ServerList = ServerInfo.optJSONArray("Server_Category");
		// Fields are set in order, so a missing or non-integer Purchase throws after ServerList is
		// already replaced, leaving both flags at their previous values.
		PurchaseFlag = ServerInfo.getInt("Purchase");
		AdsFlag = ServerInfo.getInt(adsString);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//============= data from server  =====================  <end>
	
	
	//============= local storage data ===================== 
	public static void LoadFav(Context _context)
	{
        prefs = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
        
        // Favourites are saved as one JSON array text under the adsString key, read back here and
        // written by UpdateFav.
        String favData = prefs.getString(adsString, ""); 
		
        Log.d("==============", favData);
        try {
			// If the stored text doesn't parse as a JSON array, the exception is caught and
			// FavList keeps its previous contents.
			FavList = new JSONArray(favData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void AddServerToFav(JSONObject _serverData)
	{
		// No duplicate check is made here, so adding the same server twice stores it twice.
		FavList.put(_serverData);
		UpdateFav();
	}
	@SuppressLint("NewApi")
	public static void RemoveServerFromFav(JSONObject _serverData)
	{
		try {
			for (int i = 0; i < FavList.length(); i++) {
				// Only the first entry whose NAME matches, ignoring case, is removed; the break
				// also avoids stepping past the entry that shifts into slot i after removal.
				if(FavList.getJSONObject(i).optString("NAME").equalsIgnoreCase(_serverData.optString("NAME")))
				{
					FavList.remove(i);
					UpdateFav();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	public static Boolean CheckIsInFavList(JSONObject _serverData)
	{
		try {
			for (int i = 0; i < FavList.length(); i++) {
				if(FavList.getJSONObject(i).optString("NAME").equalsIgnoreCase(_serverData.optString("NAME")))
				{
					return true;
				}
			}
		} catch (JSONException e) {
			// An entry that isn't a JSON object ends the search with false, even if a later entry
			// would match.
			e.printStackTrace();
			return false;
		}
	
		return false;
	}
	public static void UpdateFav()
	{
		// commit writes synchronously on the calling thread before returning.
		prefs.edit().putString(adsString, FavList.toString()).commit();
	}
	//============= local storage data =====================  <end>
	
	public static String GetFileFromServer(String _serverFileName,String _serverLoc)
	{
		String FileContentStr = "";
		// The port falls back to 22 when the property is missing or not a number.
		String SFTPHOST = System.getProperty("mineserver.sftp.host", "");
		int SFTPPORT = Integer.getInteger("mineserver.sftp.port", 22);
		String SFTPUSER = "root"+"";
		String SFTPPASS = xorDecrypt("", ""+"");
	    String SFTPWORKINGDIR = _serverLoc;
	    
	    
		JSch jsch = null;
		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;

			try {
				jsch = new JSch();
				session = jsch.getSession(SFTPUSER, SFTPHOST, SFTPPORT);
				session.setPassword(SFTPPASS);
				Properties config = new Properties();
				config.put("StrictHostKeyChecking", "");
				session.setConfig(config);
				session.connect();
				channel = session.openChannel("sftp");
				channel.connect();
				channelSftp = (ChannelSftp) channel;
				// Changing into the given directory makes _serverFileName resolve relative to it.
				channelSftp.cd(SFTPWORKINGDIR);
				
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				BufferedInputStream bis = new BufferedInputStream(
						channelSftp.get(_serverFileName));
				int readCount;
				// read returns -1 at end of stream, which ends the loop; the bytes are appended in
				// chunks of at most 1024.
				while ((readCount = bis.read(buffer)) > 0) {
					content.write(buffer, 0, readCount);
				}
				bis.close();
				// The bytes are turned into text with the platform default charset.
				FileContentStr = content.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure in connecting, changing directory or reading returns an empty
				// string, so callers cannot tell an error from an empty file.
				FileContentStr = "";
			} finally {
				// disconnecting the channel also ends its stream when reading failed
				if (channel != null) channel.disconnect();
				if (session != null) session.disconnect();
			}
		
		return FileContentStr;
	}

	/**
	 * Base64-decodes s, XORs each byte with a byte of key chosen by its position modulo keyLen,
	 * and builds a string with the platform default charset.
	 */
	public static String xorDecrypt(String s, String key) {
		
		byte[] inBuf = Base64.decode(s, Base64.DEFAULT);
		
	    int inSize =  inBuf.length;
	    byte[] secret = key.getBytes();
	    int keyLen = secret.length - 1;
	    byte[] outBuf = new byte[inSize];

	    for(int n = 0; n < inSize; n++){
	       outBuf[n] = (byte) (inBuf[n] ^ secret[n % keyLen]);
	    }

	    return new String(outBuf);
	}
	
	
}
