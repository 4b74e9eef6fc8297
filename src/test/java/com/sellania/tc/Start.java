/*
 * Starts MainActivity under Robolectric and prints the page it loads and any update dialog or
 * toast that follows. It asserts nothing, so it serves as a manual run against whatever update
 * server is reachable.
 */
package com.sellania.tc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// starts the app as Android does, with Robolectric as the Android host (not in the default test run)
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = (WebView) ((myWebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0)).getView();
		System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
		// Polls up to 30 times, 100 ms apart, so about 3 s, pumping the main looper so that
		// results posted by background threads can show.
		for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("update dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
