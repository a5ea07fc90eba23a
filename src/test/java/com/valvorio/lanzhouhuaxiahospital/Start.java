package com.valvorio.lanzhouhuaxiahospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvorio.lanzhouhuaxiahospital.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: Robolectric stands in for the launcher. It starts MainActivity,
 * runs its main looper for up to ten seconds and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		WebView web = activity.findViewById(R.id.index_wb);
		System.out.println("WebView index_wb loaded: " + shadowOf(web).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Update dialog: \"" + text(dialog, R.id.genera_dialog_layout_content_text) + "\" [" + text(dialog, R.id.genera_dialog_layout_cancel_button)
					+ "] [" + text(dialog, R.id.genera_dialog_layout_confirm_button) + "]");
		}
	}

	private static CharSequence text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText();
	}
}
