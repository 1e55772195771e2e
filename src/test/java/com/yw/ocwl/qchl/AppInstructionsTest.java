/*
 * Opens AppInstructions and checks that its WebView loads the help page and that a link opens
 * inside the same WebView. Back must first step back through the WebView history and finish the
 * activity only once there is no page left to go back to.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's help page (opened from Setting), its links kept in the page and Back stepping back. */
@RunWith(RobolectricTestRunner.class)
public class AppInstructionsTest {

	@Test
	public void showsTheHelpPageAndGoesBackThroughItsHistory() {
		AppInstructions screen = Robolectric.buildActivity(AppInstructions.class).setup().get();
		WebView web = screen.findViewById(R.id.web);
		String help = "http://www.instructions.example/acsh2.html";
		assertEquals(help, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing: the test records each page as loaded
		shadowOf(web).pushEntryToHistory(help);

		// Calls the client as the WebView would on a link tap; the link must then be the last
		// loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.instructions.example/faq.html");
		assertEquals("http://www.instructions.example/faq.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(help, web.getUrl());
		assertFalse(screen.isFinishing());
		// With one history entry left there is nothing to go back to, so the second Back finishes
		// the activity.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(screen.isFinishing());
	}
}
