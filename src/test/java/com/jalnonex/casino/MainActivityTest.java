/*
 * Drives the main activity under Robolectric and checks its behaviour: the URL it loads at launch
 * with device and referrer data, the saved lobby URL, how the web view client handles store links,
 * loading phases, errors and splash visibility, back navigation, downloads and the optional intro
 * video. Each test launches a fresh activity and reaches the client through the web view's shadow.
 * It then calls the client's callbacks directly instead of loading real pages. Static state in
 * Setup and shared preferences carry over from one launch to the next within a test, and several
 * tests rely on that.
 */
package com.jalnonex.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The tests never fetch this URL; they only pass it to onPageStarted, onPageFinished and
	 * onReceivedError.
	 */
	private static final String GAME = "https://casino.gameassists.co.uk/game/";

	/**
	 * Setup.AddedIntro is static, so a test that turns the intro on must switch it back, or every
	 * later test in the same run would launch with the intro dialog.
	 */
	@After
	public void restoreIntro() {
		Setup.AddedIntro = false;
	}

	/**
	 * Runs the activity through create, start and resume, so effects of resuming, such as the app
	 * events call and the first page load, have already happened when it returns.
	 */
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView webView(MainActivity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	/**
	 * The client is read from the web view's shadow each time, so callbacks always go to the
	 * client the activity installed.
	 */
	private static CustomWebViewClient client(MainActivity activity) {
		return (CustomWebViewClient) shadowOf(webView(activity)).getWebViewClient();
	}

	/**
	 * Gives the first two network types the same state, so when up is false the activity sees no
	 * working connection at all.
	 */
	private static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type = 0; type < 2; type++) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
					up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/**
	 * The error tests read this message line to tell which error path ran.
	 */
	private static String splashText(MainActivity activity) {
		return ((TextView) activity.mSplashDialog.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void launchShowsSplashAndLoadsBaseUrlWithDeviceQuery() {
		MainActivity activity = launch();
		// Only the prefix and the fixed parts are checked, because the test does not pin the
		// device model or the value after r=.
		String url = shadowOf(webView(activity)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Setup.setURL + "dmodel="));
		// An empty ref= shows that no referrer was stored before this launch.
		assertTrue(url, url.contains("&appversion=1.0&ref=&r="));
		assertFalse(activity.getActionBar().isShowing());
		assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
		assertTrue(activity.mSplashDialog.isShowing());
		ImageView image = (ImageView) activity.mSplashDialog.findViewById(R.id.imageView1);
		assertEquals(R.drawable.myanimationdefualt, shadowOf(image.getBackground()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) image.getBackground()).isRunning());
	}

	@Test
	public void installReferrerReachesNextLaunchUrl() {
		// The broadcast must reach ReferralReceiver and be stored before launch, so the main
		// looper is idled first. The stored value then appears in the ref parameter as it was
		// sent, without escaping.
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER");
		referral.putExtra("referrer", "utm_source=store");
		RuntimeEnvironment.getApplication().sendBroadcast(referral);
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(webView(launch())).getLastLoadedUrl();
		assertTrue(url, url.contains("&ref=utm_source=store&r="));
	}

	@Test
	public void resumeActivatesFacebookAppEvents() {
		// The static mock lasts only for the try block, so the activateApp call made during launch
		// is recorded and checked before the real logger returns.
		try (MockedStatic<AppEventsLogger> logger = mockStatic(AppEventsLogger.class)) {
			launch();
			logger.verify(() -> AppEventsLogger.activateApp(any(Context.class), eq(Setup.setFacebookID)));
		}
	}

	@Test
	public void lobbyUrlIsSavedAndLoadedOnNextLaunch() {
		MainActivity activity = launch();
		// Starting a page with a lobby URL makes the activity remember it, and a second launch in
		// the same test loads that URL instead of the base URL.
		String lobby = "https://casino.gameassists.co.uk/lobby/?id=7&sid=AbC";
		client(activity).onPageStarted(webView(activity), lobby, null);
		assertEquals(lobby, shadowOf(webView(launch())).getLastLoadedUrl());
	}

	@Test
	public void playStoreLinkGoesToChooserOnceUntilGamesIndex() {
		MainActivity activity = launch();
		WebView webView = webView(activity);
		String store = "https://play.google.com/store/apps/details?id=com.Example.App";
		// A store link opens through a chooser that wraps a view intent for the same link, and the
		// web view is reloaded once.
		client(activity).onPageStarted(webView, store, null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(store, view.getDataString());
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// A repeated store link is ignored until a page whose URL contains the games index starts,
		// which allows the chooser again.
		client(activity).onPageStarted(webView, store, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		client(activity).onPageStarted(webView, "https://casino.example/gamesindex.php", null);
		client(activity).onPageStarted(webView, store, null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void loadingPhasesSwitchSplashAnimationAndWrap() {
		MainActivity activity = launch();
		ImageView image = (ImageView) activity.mSplashDialog.findViewById(R.id.imageView1);
		// Each expected drawable is checked once the total number of onPageStarted calls reaches
		// the count at the same index.
		int[] expected = { R.drawable.myanimation1, R.drawable.myanimation1, R.drawable.myanimation2,
				R.drawable.myanimation3, R.drawable.myanimation1 };
		// the count starts at 5: starts 1, 6 and 11 switch; 11 wraps it to 1, so start 16 switches again
		int[] starts = { 1, 5, 6, 11, 16 };
		int done = 0;
		for (int i = 0; i < starts.length; i++) {
			// done keeps the calls already made, so each pass adds only the calls needed to reach
			// the next total; going from 6 to 11 adds five.
			for (; done < starts[i]; done++) {
				client(activity).onPageStarted(webView(activity), GAME, null);
			}
			assertEquals(expected[i], shadowOf(image.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void offlineErrorsWaitForNetworkAndOtherErrorsReload() throws InterruptedException {
		MainActivity activity = launch();
		WebView webView = webView(activity);
		CustomWebViewClient client = client(activity);
		// Runs the offline path twice to show it can be entered again after one reload: each pass
		// adds exactly one reload.
		for (int spell = 1; spell <= 2; spell++) {
			setNetwork(false);
			// With the network down, an error makes the splash ask for a connection, and the
			// client waits instead of reloading.
			client.onReceivedError(webView, -2, "offline", GAME);
			assertEquals("Please check your Network connection?", splashText(activity));
			setNetwork(true);
			// CheckConnection is a thread. Joining it waits until it has seen the network return,
			// and idling the main looper then runs whatever it queued there, including the reload.
			client.CheckConnection.join(5000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(spell, shadowOf(webView).getReloadInvocations());
		}
		// While online, any other error shows the retry message and reloads at once, which brings
		// the count to 3.
		client.onReceivedError(webView, -6, "refused", GAME);
		assertEquals("Error please try again!", splashText(activity));
		assertEquals(3, shadowOf(webView).getReloadInvocations());
		// the reload fails too: no reload without end
		client.onPageStarted(webView, GAME, null);
		client.onReceivedError(webView, -6, "refused", GAME);
		client.onPageFinished(webView, GAME);
		assertEquals(3, shadowOf(webView).getReloadInvocations());
		// A page that finished after failing does not count as loaded, so this later error updates
		// the message but still does not reload.
		client.onReceivedError(webView, 404, "not found", GAME);
		assertEquals("Error please try again!", splashText(activity));
		assertEquals(3, shadowOf(webView).getReloadInvocations());
		// after a page loads, a new error reloads again
		client.onPageStarted(webView, GAME, null);
		client.onPageFinished(webView, GAME);
		client.onReceivedError(webView, -6, "refused", GAME);
		assertEquals(4, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void splashShowsAtPageStartAndHidesAtFinishWhileOnline() {
		MainActivity activity = launch();
		WebView webView = webView(activity);
		// The splash is hidden first, so seeing it again proves that onPageStarted shows it.
		activity.mSplashDialog.hide();
		client(activity).onPageStarted(webView, GAME, null);
		assertTrue(activity.mSplashDialog.isShowing());
		client(activity).onPageFinished(webView, GAME);
		assertFalse(activity.mSplashDialog.isShowing());

		// While offline, a finished page leaves the splash showing.
		setNetwork(false);
		client(activity).onPageStarted(webView, GAME, null);
		client(activity).onPageFinished(webView, GAME);
		assertTrue(activity.mSplashDialog.isShowing());
	}

	@Test
	public void followedLinkLoadsInSameWebView() {
		MainActivity activity = launch();
		// The client loads followed links into the same web view rather than handing them to
		// another app.
		client(activity).shouldOverrideUrlLoading(webView(activity), GAME);
		assertEquals(GAME, shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackInHistoryWhenItCan() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// When history allows going back, the key is consumed and goBack is called. When it does
		// not, goBack is not called, so the total stays at 1.
		shadowOf(webView(activity)).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		shadowOf(webView(activity)).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
	}

	@Test
	public void downloadOpensUrlInAnotherApp() {
		MainActivity activity = launch();
		String file = "https://casino.example/setup.apk";
		// The listener is fired directly from the shadow, and only the URL is expected to reach
		// the view intent.
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(file, "agent", "", "application/octet-stream", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file, view.getDataString());
	}

	@Test
	public void introPlaysAndSkipShowsLoader() {
		// Must be set before launch, because the activity decides on the intro while it is being
		// set up; restoreIntro turns it off again.
		Setup.AddedIntro = true;
		MainActivity activity = launch();
		VideoView video = (VideoView) activity.dialogIntro.findViewById(R.id.videoView1);
		assertTrue(activity.dialogIntro.isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// While the intro plays the splash stays hidden; pressing the skip button closes the intro
		// and shows the splash.
		assertFalse(activity.mSplashDialog.isShowing());
		activity.dialogIntro.findViewById(R.id.imageButton1).performClick();
		assertFalse(activity.dialogIntro.isShowing());
		assertTrue(activity.mSplashDialog.isShowing());
	}

	@Test
	public void introEndHidesIt() {
		Setup.AddedIntro = true;
		MainActivity activity = launch();
		VideoView video = (VideoView) activity.dialogIntro.findViewById(R.id.videoView1);
		// The completion listener is called with null, so the activity's handler must not rely on
		// its player argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(activity.dialogIntro.isShowing());
	}
}
