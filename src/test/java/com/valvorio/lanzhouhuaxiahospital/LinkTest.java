/*
 * Drives MainActivity and TalkActivity under Robolectric. Each test pulls the WebViewClient off
 * the index_wb WebView and calls shouldOverrideUrlLoading directly, to check which links start
 * activities and which load in place. followLinks holds the checks both screens share and returns
 * the answer for the talk page URL, which each test then reads its own way. The back-key test
 * fills the WebView history by hand so that goBack has a step to take.
 */
package com.valvorio.lanzhouhuaxiahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvorio.lanzhouhuaxiahospital.activity.MainActivity;
import com.valvorio.lanzhouhuaxiahospital.activity.TalkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Links followed on the portal and talk pages, as the WebView hands them to its client, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * The portal screen opens this URL in TalkActivity, while the talk screen loads it in its own
	 * WebView.
	 */
	private static final String TALK = "http://app.portal.example/talk.html";

	/** tel: offers the number to call, a QQ link opens QQ chat; answers the client for another link. */
	private static boolean followLinks(Activity activity) {
		WebView web = activity.findViewById(R.id.index_wb);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:09318888888"));
		// getNextStartedActivity takes intents off the queue in order, so each one matches the
		// link just followed.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:09318888888", call.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://wpa.qq.com/msgrd?v=3&uin=12345&site=qq"));
		Intent qq = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		// The uin value from the web link, 12345, is carried into the in-app chat URL.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", qq.getDataString());
		return client.shouldOverrideUrlLoading(web, TALK);
	}

	@Test
	public void portalLinks() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// True here means the portal does not load the talk page itself but hands it to another
		// screen.
		assertTrue(followLinks(activity));
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		// The target travels in the talkUrl extra, which TalkActivity loads at start, as
		// talkPageLinks shows.
		assertEquals(TALK, talk.getStringExtra("talkUrl"));
	}

	@Test
	public void talkPageLinks() {
		Intent intent = new Intent().putExtra("talkUrl", "http://app.portal.example/");
		TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.index_wb);
		// The first page loaded is the one passed in talkUrl.
		assertEquals("http://app.portal.example/", shadowOf(web).getLastLoadedUrl());
		assertTrue(followLinks(activity));
		// Together with the true answer, this shows the talk screen loads the link itself and
		// reports it as handled.
		assertEquals(TALK, shadowOf(web).getLastLoadedUrl());
		// a chat link that QQ did not take is not loaded as a page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=12345"));
		assertEquals(TALK, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backKeyStepsBackThenAsksToExit() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.index_wb);
		// A key other than back is not consumed and shows no toast.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Two history entries give canGoBack exactly one step.
		shadowOf(web).pushEntryToHistory("http://app.portal.example/");
		shadowOf(web).pushEntryToHistory(TALK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press steps back in the WebView instead of leaving.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(web.canGoBack());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no history left, back shows the confirmExit text as a toast.
		assertEquals(activity.getString(R.string.confirmExit), ShadowToast.getTextOfLatestToast());
	}
}
