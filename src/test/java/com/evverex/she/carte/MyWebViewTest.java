package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evverex.she.start.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {
	@Test
	public void theMenuOpensTheTutorialAndBackReturns52364ToTheLetter() throws Exception {
		AppRun.reset();
		ActivityController<Carte> letterScreen = AppRun.startCarte();
		Carte carte = letterScreen.get();
		AppRun.field(carte, "letter").setText("Dear Santa, a bike please");
		RoboMenu menu = new RoboMenu(carte);
		carte.onPrepareOptionsMenu(menu);
		assertEquals("New letter to Santa", menu.getItem(0).getTitle());
		assertEquals("Tutorial", menu.getItem(1).getTitle());

		assertTrue(shadowOf(carte).clickMenuItem(menu.getItem(1).getItemId()));
		Intent opened = shadowOf(carte).getNextStartedActivity();
		letterScreen.pause();
		MyWebView tutorial = (MyWebView) StartApp.start(opened).get();
		WebView page = StartApp.find(tutorial.getWindow().getDecorView(), WebView.class);
		File html = new File(tutorial.getFilesDir(), "tutorial.html");
		assertTrue(html.exists());
		assertEquals("file://" + html, shadowOf(page).getLastLoadedUrl());

		assertTrue(tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(52364, shadowOf(tutorial).getResultCode());
		assertTrue(tutorial.isFinishing());
		shadowOf(carte).receiveResult(opened, 52364, null);
		letterScreen.resume();
		assertEquals("Dear Santa, a bike please", AppRun.field(carte, "letter").getText().toString());
	}
}
