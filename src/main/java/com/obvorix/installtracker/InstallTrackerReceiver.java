/*
 * Parses a received broadcast's referrer extra as &-separated key=value pairs and stores them in
 * private preferences as one JSON string. getReferrer later reads that string back for an
 * activity.
 */
package com.obvorix.installtracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class InstallTrackerReceiver extends BroadcastReceiver {

	/**
	 * Returns the stored JSON string, or null if onReceive has never stored one.
	 */
	public static String getReferrer(Activity currentActivity){
    	SharedPreferences pref = currentActivity.getSharedPreferences("InstallTrackerReceiver", Context.MODE_PRIVATE);
    	return pref.getString("Referrer", null);
    }	

	@Override
	public void onReceive(Context context, Intent intent) {
		final HashMap<String, String> params = new HashMap<String, String>();

		if (intent.hasExtra("referrer"))	{

			String referrerString = intent.getStringExtra("referrer");
			String[] referrerParams = referrerString.split("&");
			for(String param:referrerParams)
			{
				// The limit of 2 keeps later '=' signs in the value: "a=b=c" gives key a, value
				// "b=c". A piece without '=' stores the whole referrer under "pid": "xyz&a=1"
				// gives pid="xyz&a=1" and a="1". On a repeated key, the last value wins.
				String vars[] = param.split("=",2);
				if (vars.length == 2)
				params.put(vars[0], vars[1]);
				else
				params.put("pid", intent.getStringExtra("referrer"));
			}
			
			
			// Can be empty when the referrer holds only separators: "&".split("&") returns no
			// elements.
			if (!(params.size() == 0)) {	
				
				JSONObject referrerJson = new JSONObject(params);
				 SharedPreferences.Editor edit = context.getSharedPreferences("InstallTrackerReceiver",  Context.MODE_PRIVATE).edit();
	   	    	 edit.putString("Referrer", referrerJson.toString());

	   	    	 // Overwrites any earlier referrer; commit writes synchronously.
	   	    	 edit.commit();
				 
	   	    	System.out.println("REFERRER JSON***" + referrerJson.toString());
			 }
		}
		
		else{
			
			// Without the extra, nothing is written and any earlier referrer stays stored.
			System.out.println("INVALID REFERRAL URL***");
			
		}
		
	}	

}
