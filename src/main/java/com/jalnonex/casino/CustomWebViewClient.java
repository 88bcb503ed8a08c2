/*
 * Drives the app's single WebView through its page lifecycle and shows or hides the loader and
 * intro dialogs that the activity supplies. When a page starts, the lowercased URL decides what
 * happens: store links are handed to an external app, a lobby URL is saved once to shared
 * preferences, or the loader animation is rotated. Error callbacks set the loader's message and
 * then either retry once or start a background thread that reloads when the network returns. The
 * fields load, reloaded, pagefailed and network carry state between onPageStarted, onReceivedError
 * and onPageFinished, so the order in which WebView fires these callbacks matters.
 */
package com.jalnonex.casino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class CustomWebViewClient extends WebViewClient {

	WebView webcontainer;

	private Dialog loader;
	private Dialog introvideo;
	private Activity _mainClass;
	private Boolean videoplay = false;
	private Boolean network = false;
	private TextView connectionset;
	private ImageView loadimage;
	private AnimationDrawable frameAnimationset;
	private ImageButton btnskip;
	private Boolean CheckLoadStatus = false;
	/**
	 * Counts page starts on the game host; it begins at 5 so that the first such page swaps to the
	 * first animation.
	 */
	int Loadingfase = 5;
	 /**
	  * MainActivity reads the same preferences file and "URL" key to choose its start page.
	  */
	 static final String Urllocation = "ReferralParamsFile"; 
	
	
	private boolean load = true;
	private boolean reloaded = false;
	private boolean pagefailed = false;

	private String[] brands = { "7 Sultans", "Royal Vegas", "Vegas Palms",
			"Platinum Play", "Casino LaVida", "Red Flush", "Euro Palace" };
	private int[] brandicons = { R.drawable.ss, R.drawable.rv, R.drawable.vp,
			R.drawable.pp, R.drawable.clv, R.drawable.rf, R.drawable.ep };

	/**
	 * Polls connectivity once a second and stops after the first online result, when it reloads
	 * the page; an interrupt also ends the loop.
	 */
	class ConnectionWatcher extends Thread {

		public void run() {
			boolean checkconnection = false;
			while (checkconnection == false) {
				try {
					sleep(1000);
					if (isNetworkOnline()) {
						// The reload is posted because WebView methods must run on the view's own
						// thread, not on this worker.
						webcontainer.post(new Runnable() {
							public void run() {
								webcontainer.reload();
							}
						});
						checkconnection = true;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

		}
	}

	/**
	 * A Thread can be started only once, so onReceivedError builds a fresh watcher whenever this
	 * one is not alive.
	 */
	Thread CheckConnection = new ConnectionWatcher();

	
	public CustomWebViewClient(Activity activity, WebView view,Dialog dloader,Dialog intro,TextView errortext,AnimationDrawable spinlogo,ImageButton skip,ImageView loadimage) {
		this.loader = dloader;
		this.introvideo = intro;
		this._mainClass = activity;
		this.videoplay = Setup.AddedIntro;
		this.connectionset = errortext;
		this.frameAnimationset = spinlogo;
		this.btnskip = skip;
		this.webcontainer = view;
		this.loadimage = loadimage;

		// Skipping hides the intro; if the intro was still marked as playing, the flag is cleared
		// and the loader is shown in its place.
		btnskip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CheckLoadStatus)
				{
					loader.show();
				}
				introvideo.hide();
				if (videoplay) 
				{
					videoplay = false;
					loader.show();
				}
			}
		});

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		introvideo.hide();
		pagefailed = true;
		if (errorCode == 404) {
			frameAnimationset.stop();
			connectionset.setText("Error please try again!");
			loader.show();
		} else if (isNetworkOnline() == false) {
			if (!CheckConnection.isAlive()) {
				CheckConnection = new ConnectionWatcher();
				CheckConnection.start();
			}
			frameAnimationset.stop();
			connectionset.setText("Please check your Network connection?");
			loader.show();
		} else {
			frameAnimationset.stop();
			connectionset.setText("Error please try again!");
			loader.show();
			// Only one automatic reload happens, because reloaded resets only after a page
			// finishes without an error.
			if (!reloaded) {
				reloaded = true;
				view.reload();
			}
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Taken at start so that onPageFinished leaves the loader and its error text visible when
		// the load began offline.
		network = isNetworkOnline();
		pagefailed = false;
		String pageurl = url;
		// Matching uses the lowercased copy, while pageurl keeps the original case for the intent
		// and for storage.
		url = url.toLowerCase(Locale.getDefault());
	
		
		// Reaching the games index re-arms load, which allows one more store hand-off and one more
		// referral save.
		if (url.contains("gamesindex")) {
			load = true;
		}
		if (url.contains("play.google.com")) {
			// Only the first store link after arming opens externally; clearing load stops
			// repeated page starts from reopening the chooser.
			if(load ==true)
			{
				view.stopLoading();
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(pageurl));
				_mainClass.startActivity(Intent.createChooser(i, "Play Store"));
				view.reload();
				load = false;
			}
			
		} else if (url.contains("gameassists.co.uk/lobby/")
				&& retrieveReferrer(_mainClass).isEmpty()) {
		
			// A saved URL makes the branch condition false, so the lobby URL is written only while
			// the stored value is empty.
			if(load)
				{
				storeReferralParams(_mainClass,pageurl);
			}
			
			
			
		} else if(url.contains("gameassists.co.uk")) {
			
			// Every fifth game-host page start swaps the animation: 5, 10 and 15 pick sets one,
			// two and three. For example, 5 shows set one and moves to 6, and 15 shows set three
			// and wraps to 1.
			if(Loadingfase == 5)
			{
			loadimage.clearAnimation();
			loadimage.setBackgroundResource(R.drawable.myanimation1);
			frameAnimationset = (AnimationDrawable) loadimage.getBackground();
			frameAnimationset.start();
			}
			else if(Loadingfase == 10)
			{
				loadimage.clearAnimation();	
				loadimage.setBackgroundResource(R.drawable.myanimation2);
				frameAnimationset = (AnimationDrawable) loadimage.getBackground();
				frameAnimationset.start();
			}
			else if(Loadingfase == 15)
			{
				loadimage.clearAnimation();
					loadimage.setBackgroundResource(R.drawable.myanimation3);
				frameAnimationset = (AnimationDrawable) loadimage
						.getBackground();
				frameAnimationset.start();
				
				
			}
		

			
			if (Loadingfase != 15) {
				Loadingfase++;
			} else {
				Loadingfase = 1;
			}
			
		}else if(url.contains("games/"))
		{
			if(load)
			{
				load= false;
			}
		}
		
		
		System.out.println("load start");
		// While the intro is involved the loader stays hidden and the global intro flag is
		// cleared, so later page starts show the loader.
		if(!Setup.AddedIntro && !videoplay)
		{
			loader.show();
			frameAnimationset.start();
			connectionset.setText("");
		}else{
			loader.hide();
			Setup.AddedIntro = false;
		}
	}

	private int GetBrand(String url) {
		int Get = -1;
		if (url.contains("7sultans")) {
			Get = 0;
		} else if (url.contains("royalvegas")) {
			Get = 1;
		} else if (url.contains("vegaspalms")) {
			Get = 2;
		} else if (url.contains("platinumplay")) {
			Get = 3;
		} else if (url.contains("casinolavida")) {
			Get = 4;
		} else if (url.contains("redflush")) {
			Get = 5;
		} else if (url.contains("europalace")) {
			Get = 6;
		}
		return Get;
	}

	public void onPageFinished(WebView view, String url) {
	if(network == true)
	{
		loader.hide();
	}
	if (!pagefailed) {
		reloaded = false;
	}
		
		System.out.println("load complete");
		videoplay = false; 
	}


	  public static void storeReferralParams(Context context, String referrer) {
	        SharedPreferences storage = context.getSharedPreferences(Urllocation, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = storage.edit();
	        editor.putString("URL", referrer);
	        editor.commit();
	    }

	    public static String retrieveReferrer(Context context) {
	        String value = context.getSharedPreferences(
	        		Urllocation, Context.MODE_PRIVATE).getString("URL", "");
	        return value;
	    }
	
	/**
	 * Counts the device as online when the mobile or Wi-Fi network reports CONNECTED; any
	 * exception gives false.
	 */
	public boolean isNetworkOnline() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) _mainClass
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return status;

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// The default implementation cancels the load on certificate errors.
		super.onReceivedSslError(view, handler, error);
	}

}
