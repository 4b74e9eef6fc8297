/*
 * Reports the installed app's version and fetches a server JSON describing available updates,
 * storing the result in static fields. getServerVer downloads the document with getContent and
 * selects the entry keyed by the brand prefix of MainActivity.clinetType. It then fills
 * serverVerCode, serverVerName, apkURL, apkDescription and updateType, or sets updateError and
 * resets the version fields.
 */
package com.sellania.tc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public  class updateConfig {
	/**
	 * Stays -1 until a server entry is parsed, and is set back to -1 whenever lookup or parsing
	 * fails.
	 */
	public static int serverVerCode=-1;
	public static String serverVerName;
	public static String apkURL;
	public static String apkDescription;
	public static int updateType=0;
	public static String updateError="";
	/**
	 * get Local Version name
	 * @param context
	 * @return local version name
	 */
	public static String getVerName(Context context) {
		// Falls back to "unknow" if the package is not found.
		String verName="unknow";
		try {
			PackageInfo packInfo;
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	public static int getVerCode(Context context) {
		// Returns 0 when the package lookup fails.
		int verCode = 0;
		try {
			PackageInfo packInfo;
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verCode = packInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}
	/**
	 * Expects a JSON array whose first object maps brand names to entries with string fields
	 * verCode, verName, apkURL, description and verType; returns true once an entry is parsed, and
	 * also when the array is empty, with the fields untouched, while any fetch or parse failure
	 * returns false.
	 */
	public boolean getServerVer(String updateServerVerJSON) {
		boolean updateSever=false;
	    try {
	    	String verjson = getContent(updateServerVerJSON);
	        JSONArray array = new JSONArray(verjson);
	        // Brand is the text before the first hyphen, e.g. "x1-tv" gives "x1".
	        String brand=MainActivity.clinetType.split("-")[0];
	        MyLog.e("update", "brand:"+brand);
	        if (array.length() > 0) {
	        	
	        	JSONObject obj = array.getJSONObject(0);
	        	if(obj.opt(brand)==null){
	        		updateError="error:未找到"+brand+"对应的升级key.";
	        		MyLog.e("update", "error:未找到"+brand+"对应的升级key.");
		            serverVerCode=-1;
		            serverVerName="";
	        		return updateSever;
	        		
	        	}
	        	obj=obj.getJSONObject(brand);
                try {
					serverVerCode=Integer.parseInt(obj.getString("verCode"));
		            serverVerName=obj.getString("verName");
		            apkURL=obj.getString("apkURL");
		            // The description is URL-encoded in the JSON, so "%20" or "+" become spaces.
		            apkDescription=URLDecoder.decode(obj.getString("description"), "UTF-8");
		            updateType=Integer.parseInt(obj.getString("verType"));
		            MyLog.e("update", "serverVerCode:"+serverVerCode+";apkDescription:"+apkDescription);
					} catch (Exception e) {
						   serverVerCode=-1;
				            serverVerName="";
				            return updateSever;
					}
	        	
	        }
	        updateSever=true;
	    } catch (Exception e) {
	    	MyLog.e("updateException", e.getMessage());
	    }
	    return updateSever;
	}

	/**
	 * Blocks until the whole body is read, so on Android it has to run off the main thread;
	 * returns an empty string on a bad URL or I/O error.
	 */
	public static String getContent(String filename) {
		URL url;
		String s = "";
		HttpURLConnection conn = null;
		try {
			url = new URL(filename);
			conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] by = new byte[4096];
			// a single read may return fewer bytes than the body holds
			int n;
			while ((n = is.read(by)) != -1) {
				bos.write(by, 0, n);
			}
			is.close();
			 // Decoding after all bytes are collected keeps multi-byte UTF-8 characters from being
			 // split across reads.
			 s = new String(bos.toByteArray(), "UTF-8"); 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return s;
	}
}
