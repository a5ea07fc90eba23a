/*
 * Runs the update check end to end. Each test starts a separate JVM running
 * stubs/UpdateServer.java on loopback port 80, launches MainActivity, and watches the server's
 * output and the Robolectric dialog. The server prints one line per request, so reading serverOut
 * in order shows the sequence of POSTs and downloads. Tests wait by idling the main looper in 100
 * ms steps, because the post and the download run on background threads and their results have to
 * be posted to the UI.
 */
package com.valvorio.lanzhouhuaxiahospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valvorio.lanzhouhuaxiahospital.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check at start, against the stub update server of stubs/ serving pom.xml as the new APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Process server;
	private BufferedReader serverOut;

	private void startServer(String file, int version) throws Exception {
		// The single-file source launcher runs the server without a build step; stderr is merged,
		// so a startup exception shows up in the first line read.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java", file, "" + version)
				.redirectErrorStream(true).start();
		serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server has bound its port, so the app's request cannot race the
		// startup.
		assertTrue(serverOut.readLine().startsWith("Update server on port 80"));
	}

	@After
	public void stopServer() throws Exception {
		// Waiting for the process to exit frees port 80 before the next test starts its own
		// server.
		server.destroy();
		server.waitFor();
	}

	private static Dialog awaitDialog() throws InterruptedException {
		// Idles up to 200 times at 100 ms, about 20 seconds, then returns whatever dialog exists,
		// possibly null.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		startServer("pom.xml", 2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = awaitDialog();
		TextView content = dialog.findViewById(R.id.genera_dialog_layout_content_text);
		// The text is the server's updateContentInfo for version 2.
		assertEquals("Version 2 is ready to install.", content.getText().toString());
		File apk = new File(Environment.getExternalStorageDirectory(), "pom.xml");
		// The download is saved in external storage under the packetName, byte for byte the same
		// as the served file.
		assertArrayEquals(Files.readAllBytes(Path.of("pom.xml")), Files.readAllBytes(apk.toPath()));

		dialog.findViewById(R.id.genera_dialog_layout_confirm_button).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Confirm both starts the installer intent and closes the dialog.
		assertFalse(dialog.isShowing());

		// the copy with the served MD5 is offered again without a download; Cancel closes the dialog
		ShadowDialog.reset();
		// A zero modification time lets the later check detect any rewrite of the file.
		apk.setLastModified(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = awaitDialog();
		dialog.findViewById(R.id.genera_dialog_layout_cancel_button).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A modification time still at 0 shows the file was not downloaded again.
		assertEquals(0, apk.lastModified());
	}

	@Test
	public void currentVersionGetsNoUpdate() throws Exception {
		startServer("pom.xml", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The app posts its version code 1, which is not lower than the served version 1, so the
		// server answers 204.
		assertEquals("POST code=1: {\"code\":204}", serverOut.readLine());
		// About a second of idling gives any response handling time to show a dialog or start a
		// download.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pom.xml").exists());
	}

	@Test
	public void downloadsEndAfterThreeTries() throws Exception {
		startServer("/proc/sys/kernel/random/uuid", 2); // a new text on each read: no download has the MD5 given
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(serverOut.readLine().startsWith("POST code=1"));
		for (int i = 0; i < 3; i++) {
			// Exactly three downloads: the MD5 never matches, so the app tries again and then
			// stops.
			assertEquals("GET /uuid", serverOut.readLine());
		}
		Thread.sleep(1000);
		// No further line after a quiet second means no fourth download was started.
		assertFalse(serverOut.ready());
	}
}
