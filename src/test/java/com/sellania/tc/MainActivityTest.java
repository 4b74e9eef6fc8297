/*
 * Robolectric tests of MainActivity's portal page, JavaScript bridge, key handling and video
 * player. Setup registers VIDEO with the shadow media player and builds a resumed activity. It
 * then takes the system WebView out of the myWebView child. The helpers read visibility, text and
 * drawable ids, and send keys and touches straight to the activity. tick moves the main looper
 * clock by one second and runs the static player's timer task once by hand. Tests that count ticks
 * cancel that task first, so only the manual runs advance it. MainActivity.player is static, so
 * each test reads the player of the activity it last drove.
 */
package com.sellania.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// the jobs of the page and the player, run as the page and the user reach them
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String VIDEO = "http://127.0.0.1/video.mp4";
	private MainActivity activity;
	private WebView web;

	@Before
	public void start() {
		// MediaInfo(60000, 0) makes the clip 60 s long and prepared with no delay, so startVideo
		// reaches playing after one idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// setup() drives create, start and resume, so the portal URL has already been loaded when
		// a test begins.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// X5 finds no core here and hosts the system web view
		web = (WebView) ((myWebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0)).getView();
	}

	private void idle() {
		// Runs every task already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// getCreatedFromResId gives the resource id the drawable was built from, so icons can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void touch(int action, float x, long time) {
		// The y coordinate is fixed at 300, so only x and the event time vary; the gestures tested
		// are horizontal.
		activity.onTouchEvent(MotionEvent.obtain(0, time, action, x, 300, 0));
	}

	// one tick of the player's 1 s timer
	private void tick() {
		// Moving the clock first runs anything posted for this second. The timer task then runs by
		// hand, and the final idle runs whatever it posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity.player.mTimerTask.run();
		idle();
	}

	private void playOnDemand(String pre, String next) {
		// 20 is the start position in seconds, which the tests expect as 20000 ms. pre and next
		// are the string flags "true" or "false".
		activity.startVideo(VIDEO, "Film", 20, "movie", pre, next, "", "");
		idle();
	}

	@Test
	public void startLoadsThePortalWithTheBridge() {
		// The default test locale yields language=en; the client type is fixed at tcl-box.
		assertEquals("http://127.0.0.1:18000/portal/index.html?clientType=tcl-box&language=en", page());
		// The page's JavaScript reaches the activity itself under the name goleAndroid.
		assertEquals(activity, shadowOf(web).getJavascriptInterface("goleAndroid"));
		assertTrue(web.getSettings().getUserAgentString().endsWith(";GOLIVEANDROIDMOBILE/3.0"));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.INVISIBLE, shown(R.id.layoutVideo));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void startAsksForTheChineseOfTheCountry() {
		assertTrue(page().endsWith("&language=zh-tw"));
	}

	@Test
	public void pageLoadStateAndBadNetwork() {
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, page(), null);
		assertEquals(View.VISIBLE, shown(R.id.loadingWebView));
		client.onPageFinished(web, page());
		assertEquals(View.GONE, shown(R.id.loadingWebView));
		// links stay on the portal's site, the only one the bridge is meant for
		assertTrue(!client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18000/portal/list.html"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/"));

		// -2 is WebViewClient.ERROR_HOST_LOOKUP. After this error, both Back and Enter close the
		// app with the same toast.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowToast.showedToast("APP Finished"));
		assertTrue(activity.isFinishing());
		// Clearing the toasts makes the next check prove that Enter raised its own toast.
		ShadowToast.reset();
		key(KeyEvent.KEYCODE_ENTER);
		assertTrue(ShadowToast.showedToast("APP Finished"));
	}

	@Test
	public void playOnDemandShowsTheVideoAndStartsAtPos() {
		playOnDemand("true", "false");
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, shown(R.id.layoutVideo));
		assertEquals(View.VISIBLE, shown(R.id.videoControl));
		assertEquals(View.VISIBLE, shown(R.id.videoBackTitle));
		assertEquals("Film", text(R.id.tvTitle));
		// The duration label stays at 0:00:00 until the first timer step fills it in.
		assertEquals("0:00:00", text(R.id.tvDuration));
		// With pre "true" the previous button shows video_pre; with next "false" the next button
		// shows video_next_close.
		assertEquals(R.drawable.video_pre, icon(R.id.ivPre));
		assertEquals(R.drawable.video_next_close, icon(R.id.ivNext));
		assertEquals(DataSource.toDataSource(VIDEO), shadowOf(MainActivity.player.mediaPlayer).getDataSource());
		assertTrue(MainActivity.player.mediaPlayer.isPlaying());
		// Playback starts at the requested second: 20 * 1000 = 20000 ms.
		assertEquals(20000, MainActivity.player.mediaPlayer.getCurrentPosition());

		// An empty URL makes the player fail, and the error text shows in the downSpeed view.
		activity.startVideo("", "Film", 0, "movie", "false", "false", "", "");
		idle();
		assertEquals("player Error", text(R.id.downSpeed));
	}

	@Test
	public void playLiveHasNoControlBar() {
		// A live stream with an empty JSON list as its second argument.
		activity.startVideoOnline(VIDEO, "[]");
		idle();
		assertEquals(View.VISIBLE, shown(R.id.layoutVideo));
		assertEquals(View.GONE, shown(R.id.videoControl));
		assertTrue(MainActivity.player.mediaPlayer.isPlaying());
	}

	@Test
	public void playbackControls() {
		playOnDemand("false", "false");
		MainActivity.player.mTimerTask.cancel();
		tick();
		// the bars follow the player, then hide after 3 s
		assertEquals("0:00:21", text(R.id.tvCurrentPosition));
		assertEquals("0:01:00", text(R.id.tvDuration));
		// One tick after starting at 20 s gives 21 s. The bar shows 21000 * 100 / 60000 = 35.
		assertEquals(35, ((SeekBar) activity.findViewById(R.id.skbProgress)).getProgress());
		tick();
		tick();
		tick();
		assertEquals(View.GONE, shown(R.id.videoControl));
		assertEquals(View.GONE, shown(R.id.videoBackTitle));
		// a touch shows them again, the next one hides them
		touch(MotionEvent.ACTION_DOWN, 500, 0);
		assertEquals(View.VISIBLE, shown(R.id.videoControl));
		touch(MotionEvent.ACTION_DOWN, 500, 0);
		// The second touch hides the bars, and the tick lets the title follow.
		tick();
		assertEquals(View.GONE, shown(R.id.videoBackTitle));

		// The play button toggles the player; the paused icon is sanjiao and the playing icon is
		// shuxian.
		activity.findViewById(R.id.ivPlay).performClick();
		assertTrue(!MainActivity.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.sanjiao, icon(R.id.ivPlay));
		activity.findViewById(R.id.ivPlay).performClick();
		assertTrue(MainActivity.player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.shuxian, icon(R.id.ivPlay));

		SeekBar bar = activity.findViewById(R.id.skbProgress);
		bar.setProgress(50);
		// setProgress alone does not fire onStopTrackingTouch, so the listener is called directly.
		// 50 of 100 on a 60000 ms clip seeks to 30000.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		assertEquals(30000, MainActivity.player.mediaPlayer.getCurrentPosition());

		// swipe left: back 5 s
		touch(MotionEvent.ACTION_DOWN, 600, 0);
		// A 200 px move to the left takes the position from 30000 to 30000 - 5000 = 25000.
		touch(MotionEvent.ACTION_MOVE, 400, 10);
		touch(MotionEvent.ACTION_UP, 400, 20);
		idle();
		assertEquals(25000, MainActivity.player.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void loadingShowsSpeedAndReconnects() {
		// This replaces the entry with a 100000 ms preparation delay, so the player stays
		// preparing and the loading view stays up.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 100000));
		playOnDemand("false", "false");
		MainActivity.player.mTimerTask.cancel();
		assertEquals(View.VISIBLE, shown(R.id.videoLoading));
		for (int i = 0; i < 40; i++) {
			tick();
		}
		assertTrue(text(R.id.downSpeed).endsWith("KB/S"));
		// loadingCount rises by one for each tick spent loading.
		assertEquals(40, MainActivity.player.loadingCount);
		// The 41st tick resets the count and starts preparing the source again.
		tick();
		assertEquals(0, MainActivity.player.loadingCount);
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(MainActivity.player.mediaPlayer).getState());
	}

	@Test
	public void previousAndNextEpisode() {
		playOnDemand("false", "false");
		// With pre "false", pressing previous leaves the video on screen.
		touch(MotionEvent.ACTION_DOWN, 500, 0);
		activity.findViewById(R.id.ivPre).performClick();
		assertEquals(View.VISIBLE, shown(R.id.layoutVideo));

		playOnDemand("true", "true");
		activity.findViewById(R.id.ivPre).performClick();
		// With pre "true", the page gets androidPreSeries, the player is released and the web view
		// returns.
		assertEquals("javascript:androidPreSeries()", page());
		assertNull(MainActivity.player.mediaPlayer);
		assertEquals(View.VISIBLE, web.getVisibility());

		playOnDemand("true", "true");
		// With next "true", pressing next calls androidEndBack and hides the video layer.
		activity.findViewById(R.id.ivNext).performClick();
		assertEquals("javascript:androidEndBack()", page());
		assertEquals(View.GONE, shown(R.id.layoutVideo));
	}

	@Test
	public void leavingTheVideo() {
		playOnDemand("false", "false");
		key(KeyEvent.KEYCODE_BACK);
		// Back reports the position in whole seconds; no tick has run, so it is still the start
		// value 20.
		assertEquals("javascript:androidSetLastPos('20')", page());
		assertNull(MainActivity.player.mediaPlayer);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, shown(R.id.layoutVideo));

		activity.startVideoOnline(VIDEO, "[]");
		idle();
		// Pausing the activity during a live stream returns the page with androidGoBack.
		activity.onPause();
		assertEquals("javascript:androidGoBack()", page());

		playOnDemand("false", "false");
		// Passing 41 s of main looper time with no manual ticks ends on-demand playback and
		// releases the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("javascript:androidEndBack()", page());
		assertNull(MainActivity.player.mediaPlayer);
	}

	@Test
	public void backOnThePage() {
		shadowOf(web).setCanGoBack(true);
		// After registerGoBack, Back calls the page's androidGoBack instead of WebView.goBack.
		activity.registerGoBack();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("javascript:androidGoBack()", page());
		assertEquals(0, shadowOf(web).getGoBackInvocations());

		// a new page forgets registerGoBack; while it loads Back waits
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/next.html", null);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/next.html");
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void exitAppExits() {
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into a SecurityException that
		// carries the status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.exitApp();
			idle();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the previous manager keeps later tests free of the exit trap.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void boxIdentity() throws Exception {
		// The expected MAC comes from this machine's eth0 when that file exists; otherwise it is
		// the fixed fallback string.
		File eth0 = new File("/sys/class/net/eth0/address");
		String mac = "02:00:00:00:00:00";
		if (eth0.exists()) {
			mac = new String(Files.readAllBytes(eth0.toPath())).trim();
		}
		activity.getTCLMacAndDeviceid();
		idle();
		// The device id is expected empty and the client type is tcl-box.
		assertEquals("javascript:androidTCLMacDeviceid('" + mac + "','','tcl-box')", page());
	}
}
