/*
 * Checks what MainActivity shows at start and the analytics calls both activities make. The
 * analytics calls are read back from Android's log under the MobclickAgent tag. Robolectric's
 * setup drives create, start and resume, and pause adds the paused step.
 */
package com.valvorio.lanzhouhuaxiahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valvorio.lanzhouhuaxiahospital.activity.MainActivity;
import com.valvorio.lanzhouhuaxiahospital.activity.TalkActivity;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsThePortalPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.index_wb);
		// Started without an intent extra, the portal URL is loaded.
		assertEquals("http://app.portal.example/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void pagesReportToAnalytics() {
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		Robolectric.buildActivity(TalkActivity.class).setup().pause();
		// The expected list has updateOnlineConfig only for MainActivity, and each activity
		// reports page start before onResume and page end before onPause. TalkActivity, started
		// without a talkUrl extra, gives the same sequence.
		assertEquals(Arrays.asList("updateOnlineConfig MainActivity", "onPageStart MainActivity", "onResume MainActivity",
				"onPageEnd MainActivity", "onPause MainActivity", "onPageStart TalkActivity", "onResume TalkActivity",
				"onPageEnd TalkActivity", "onPause TalkActivity"),
				ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg).collect(Collectors.toList()));
	}
}
