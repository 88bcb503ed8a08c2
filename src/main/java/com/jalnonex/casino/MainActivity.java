/*
 * Hosts the full-screen WebView and builds the intro-video and splash-loader dialogs that
 * CustomWebViewClient later shows and hides. On create it picks the start URL: a lobby URL the
 * client saved in shared preferences, or else the Setup base URL plus ExternalGoodies' device
 * query string. Back presses step through WebView history, downloads go to an external viewer, and
 * each resume logs app activation with the app events logger.
 */
package com.jalnonex.casino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;

public class MainActivity extends Activity  {
	private WebView wvsitedisplay;
	private String URL;
	private ExternalGoodies eg;
	protected Dialog mSplashDialog;
	protected Dialog dialogIntro;
	private ImageView loadImage;
	private AnimationDrawable frameAnimation;
	public Boolean videoplay = Setup.AddedIntro;
	private TextView txtConError;
	private ImageButton btnskip;
	private VideoView videoView;
	private Boolean CheckLoadStatus = false;
	

	static final String Urllocation = "ReferralParamsFile";

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Setup.AddedIntro) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		// The window feature must be requested before setContentView, or Android throws; the
		// action bar is requested only so it can be hidden.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().hide();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		wvsitedisplay = (WebView) findViewById(R.id.webView1);
		this.setWebview(wvsitedisplay);

		
		URL = Setup.setURL;

		dialogIntro = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogIntro.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogIntro.setContentView(R.layout.intro);
		btnskip = (ImageButton) dialogIntro.findViewById(R.id.imageButton1);
		videoView = (VideoView) dialogIntro.findViewById(R.id.videoView1);
		// Points the player at the bundled video through an android.resource URI built from the
		// package name and resource ID.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() +"/" + R.drawable.intro));

		
		
		mSplashDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSplashDialog.setContentView(R.layout.splash);
		txtConError = (TextView) mSplashDialog.findViewById(R.id.textView1);


		// Only one of the two dialogs is shown at start, chosen by the intro flag.
		if (Setup.AddedIntro) {
			dialogIntro.show();
			videoView.start();
		} else {
			mSplashDialog.show();
		}
		loadImage = (ImageView) mSplashDialog.findViewById(R.id.imageView1);

		// This animation is handed to the client, which stops it on errors and replaces it when it
		// swaps animations.
		loadImage.setBackgroundResource(R.drawable.myanimationdefualt);
		frameAnimation = (AnimationDrawable) loadImage.getBackground();
		frameAnimation.start();

		wvsitedisplay.setWebViewClient(new CustomWebViewClient(this,
				wvsitedisplay, mSplashDialog, dialogIntro, txtConError,
				frameAnimation, btnskip, loadImage));
		eg = new ExternalGoodies(this, this);

		// This reader returns "default" for a missing key, while the client's returns an empty
		// string. A first launch therefore gets the base URL plus device parameters, and a saved
		// lobby URL is loaded as it is.
		if(retrieveReferrer(this).isEmpty() == true || retrieveReferrer(this) == "default")
		{
			URL += eg.getQueryString();
		}
		else
		{
			URL = retrieveReferrer(this);
			System.out.println(retrieveReferrer(this));
		
		}
				
		
				
		wvsitedisplay.loadUrl(URL);

		// Downloads go to whatever app handles ACTION_VIEW for the URL instead of staying in the
		// WebView.
		wvsitedisplay.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(CheckLoadStatus)
				{
				mSplashDialog.show();
				}
				dialogIntro.hide();
				videoplay = false; 
				
			}
		});


	}

	
	  public static String retrieveReferrer(Context context) {
	        String value = context.getSharedPreferences(
	        		Urllocation, Context.MODE_PRIVATE).getString("URL", "default");
	        return value;
	    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvsitedisplay.canGoBack()) {
			wvsitedisplay.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static so it works on any WebView; it clears the cache, disk files included, before enabling
	 * cookies, DOM storage and JavaScript.
	 */
	public static void setWebview(WebView webview) {
		webview.clearCache(true);
		CookieManager.getInstance().setAcceptCookie(true);
		WebSettings webSettings = webview.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webview.setPadding(0, 0, 0, 0);
	}
	
	
	@Override
	  public void onResume() {
	    AppEventsLogger.activateApp(getApplicationContext(), Setup.setFacebookID);
	    super.onResume();
	  }

	@Override
	protected void onDestroy() {
		// Dismissing both dialogs here stops their windows from outliving the activity.
		dialogIntro.dismiss();
		mSplashDialog.dismiss();
		super.onDestroy();
	}
	
	

}
