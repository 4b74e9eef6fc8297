/*
 * Tests the startup update check against a local HttpServer bound to the host, port and path of
 * the app's updateServerVerJSON string. That path answers with whatever versions holds, and
 * /update/tc.apk serves the fixed APK bytes. start builds a new activity and waits until the
 * server has answered once, then runs the main looper. The tests check the forced and optional
 * dialogs, the download and install intent, and the two cases that offer nothing.
 */
package com.sellania.tc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// the update check that MainActivity starts, against an update server at the address its string names
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * These bytes are served as the APK and compared with the file the install intent points at.
	 */
	private static final byte[] APK = "the new apk".getBytes();
	private HttpServer server;
	private String versions;
	/**
	 * Counts answered version requests; start waits for it to leave zero.
	 */
	private final AtomicInteger asked = new AtomicInteger();
	private MainActivity activity;

	@Before
	public void serve() throws Exception {
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.updateServerVerJSON));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			byte[] body = versions.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The count rises only after the response is closed, so a nonzero count means the app
			// has its full answer.
			asked.incrementAndGet();
		});
		server.createContext("/update/tc.apk", exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String version(String verCode, String verType) throws Exception {
		// Builds one entry under the tcl key, with apkURL on this server's own port. The
		// description is URL-encoded, and the dialog is expected to show it decoded.
		return "[{\"tcl\":{\"verCode\":\"" + verCode + "\",\"verName\":\"2.0\",\"apkURL\":\"http://127.0.0.1:"
				+ server.getAddress().getPort() + "/update/tc.apk\",\"description\":\""
				+ URLEncoder.encode("修复 bugs", "UTF-8") + "\",\"verType\":\"" + verType + "\"}}]";
	}

	// starts the app and lets its update thread get its answer
	private void start(String answer) throws Exception {
		versions = answer;
		asked.set(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits up to 100 * 50 ms = 5 s for the app to fetch the versions.
		for (int i = 0; i < 100 && asked.get() == 0; i++) {
			Thread.sleep(50);
		}
		// A further 500 ms lets the app's thread parse the answer and post its dialog; idle then
		// runs the posted work.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		start(version("2", "1"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复 bugs", shadowOf(dialog).getMessage().toString());
		// verType 1 is expected to hide the Later button and make the dialog non-cancelable.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());

		// A second start builds a new activity, so the latest dialog now belongs to it.
		start(version("2", "0"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download runs off the main thread, so the test polls up to 5 s and pumps the looper
		// until the install intent appears.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must hold exactly the bytes the server sent.
		assertArrayEquals(APK, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void noNewerVersionOrNoEntryOffersNothing() throws Exception {
		// verCode 1 offers no dialog and shows no toast.
		start(version("1", "0"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		// An answer without a tcl entry shows the error toast instead of a dialog.
		start("[{\"other\":{}}]");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowToast.showedToast("error:未找到tcl对应的升级key."));
	}
}
