package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.evverex.she.start.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {
	@Test
	public void tutorialShowsTheExtractedPageAndBackReturns52364() throws Exception {
		AppRun.reset();
		AppRun.startCarte();
		MyWebView tutorial = Robolectric.buildActivity(MyWebView.class).setup().get();
		WebView page = StartApp.find(tutorial.getWindow().getDecorView(), WebView.class);
		File html = new File(tutorial.getFilesDir(), "tutorial.html");
		assertTrue(html.exists());
		assertEquals("file://" + html, shadowOf(page).getLastLoadedUrl());

		assertTrue(tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(52364, shadowOf(tutorial).getResultCode());
		assertTrue(tutorial.isFinishing());
	}
}
