package com.soltavan.contactpro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LocationUtil {
        
    public static void getLocation(Context context, String locationString) {
        // geo:0,0?q= asks a map app to search for the text. locationString is encoded before it
        // is appended.
        locationString = "geo:0,0?q=" + Uri.encode(locationString);
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse(locationString));
        try {
            context.startActivity(geo);
        } catch (ActivityNotFoundException e) {
        }  
    }
    /**
     * If no map app is present, the call does nothing.
     */
    public static void getLocationJW(Context context, double latitude, double longitude) {
        String locationString = "geo:" + latitude + "," + longitude;
    	Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse(locationString));
        try {
            context.startActivity(geo);
        } catch (ActivityNotFoundException e) {
        } 
    }
}
