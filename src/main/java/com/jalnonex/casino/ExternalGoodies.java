/*
 * Collects device and app details from Android system APIs and joins them, together with
 * RefChecker's referrer, into the query string that MainActivity appends to the base URL. The ID
 * and version getters fall back to fixed placeholders when their lookups fail.
 */
package com.jalnonex.casino;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExternalGoodies {
public Activity mActivity;
private RefChecker rc;


	   public ExternalGoodies(MainActivity activity,Context context) {
	       mActivity = activity;
	       rc = new RefChecker(context);
	   }

	   
	   public String getDeviceId() {

	       // Returned unchanged if reading the secure setting throws.
	       String deviceuuid = "N/A";
	       try {
	               deviceuuid = Settings.Secure.getString(mActivity.getContentResolver(),
	                       Settings.Secure.ANDROID_ID);
	       } catch (Exception e) {}
	       return deviceuuid;
	   }

	   public String getDeviceLanguage() {
	       String lang = Locale.getDefault().getLanguage();
	       return lang;
	   }

	   public String getDeviceType() {
	       // This is the OS release version string, not a device category.
	       String devicetype = Build.VERSION.RELEASE;
	       return devicetype;
	   }

	   public String getDeviceBuild() {
	       String deviceBuild = Build.DEVICE;
	       return deviceBuild;
	   }

	   public String getModelProduct() {
	       String devicemodel = Build.MODEL + " ("+ Build.PRODUCT +")";
	       return devicemodel;
	   }

	   public String getDeviceDateTime() {
	       Date dateTime = new Date();
	       // Uses the device's local time and default locale, so the value carries no time zone.
	       DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	       String reportDate = df.format(dateTime);
	       return reportDate;
	   }
	   
	   public String getAppVersion() {
	       String appversion = "NA";
	       try {
	           appversion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
	       } catch( PackageManager.NameNotFoundException e) {}
	       return appversion;
	   }

	   /**
	    * Builds key=value pairs joined by '&' with no leading '?', because the base URL already
	    * ends in one; the random number at the end makes each generated URL different.
	    */
	   public String getQueryString() {
		   
	       String response = "";
	       response += "dmodel=" + getModelProduct();
	       response += "&dtype=" + getDeviceType();
	       response += "&duuid=" + getDeviceId();
	       response += "&dlang=" + getDeviceLanguage();
	       response += "&dtime=" + getDeviceDateTime();
	       response += "&appversion=" + getAppVersion();
	       response += "&ref=" + rc.getReferrer();
	       response += "&r=" + Math.random();
	       return response;
	   }
	
	

}
