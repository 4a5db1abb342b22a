/*
 * Drives the letter screen Carte, reached from the launcher through the splash as
 * AppRun.startCarte does, and checks what it shows and stores. Letters live in idLetters.json
 * keyed by the number in Carte.idLetter, while the preferences lastIdLetterUsed and
 * lastIdLetterCreated name the current and the newest id. Tests cover filling the fields, saving
 * on pause, a new letter from menu item 1, sharing as a PNG, the exit dialog and settings restored
 * after recreation. setUp clears the shared statics before each test.
 */
package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evverex.she.scl.scl.R;
import com.evverex.she.start.StartApp;
import com.google.ads.AdView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CarteTest {
	@Before
	public void setUp() {
		AppRun.reset();
	}

	@Test
	public void letterScreenShowsTheCurrentLetterWithHintsBannerAndSound() throws Exception {
		// Letter 4 is saved and marked last used, so the screen opens with its three fields
		// filled.
		AppRun.saveLetters("{\"4\":{\"date\":\"1 Dec\",\"letter\":\"Dear Santa\",\"signature\":\"Anna\"}}");
		ConfigurationPreferences.getMe().setGenericIntPreferences("lastIdLetterUsed", 4);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player gets a 500 ms media info so it can play, and each created player is
		// collected so the startup sound can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		Carte carte = AppRun.startCarte().get();
		assertEquals("1 Dec", AppRun.field(carte, "date").getText().toString());
		assertEquals("Dear Santa", AppRun.field(carte, "letter").getText().toString());
		assertEquals("Anna", AppRun.field(carte, "signature").getText().toString());
		assertEquals("Date", AppRun.field(carte, "date").getHint().toString());
		assertEquals("Write your letter here", AppRun.field(carte, "letter").getHint().toString());
		assertEquals("Signature", AppRun.field(carte, "signature").getHint().toString());
		for (String image : new String[] { "mail", "regalo", "facebook" })
			assertTrue(((ImageView) AppRun.view(carte, image)).getDrawable() != null);
		// The scroll view's first child is a column: banner first, then the letter with its
		// background.
		LinearLayout column = (LinearLayout) StartApp.find(carte.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
		assertTrue(column.getChildAt(0) instanceof AdView);
		assertTrue(column.getChildAt(1).getBackground() != null);
		assertEquals(R.raw.startup, shadowOf(players.get(0)).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void leavingSavesTheFieldsAndAnEmptyLetterIsRemoved() throws Exception {
		ActivityController<Carte> controller = AppRun.startCarte();
		Carte carte = controller.get();
		AppRun.field(carte, "date").setText("3 Dec");
		AppRun.field(carte, "letter").setText("A bike, please");
		// Pausing writes the fields under the current id and records that id as lastIdLetterUsed.
		controller.pause();
		String id = "" + Carte.idLetter;
		assertEquals("A bike, please", AppRun.savedLetters().getJSONObject(id).getString("letter"));
		assertEquals("3 Dec", AppRun.savedLetters().getJSONObject(id).getString("date"));
		assertEquals(Carte.idLetter, ConfigurationPreferences.getMe().getGenericIntPreferences("lastIdLetterUsed"));

		controller.resume();
		AppRun.field(carte, "date").setText("");
		AppRun.field(carte, "letter").setText("");
		// With date and letter now empty, this pause removes the entry for the id instead of
		// saving it.
		controller.pause();
		assertFalse(AppRun.savedLetters().has(id));
	}

	@Test
	public void newLetterSavesTheOneOnScreenAndOpensAnEmptyOneWithTheNextId() throws Exception {
		Carte carte = AppRun.startCarte().get();
		int first = Carte.idLetter;
		AppRun.field(carte, "letter").setText("Typed since the last pause");
		// Menu item 1 saves the text typed since the last pause, then switches to the id held in
		// lastIdLetterCreated with empty fields.
		assertTrue(shadowOf(carte).clickMenuItem(1));

		assertEquals("Typed since the last pause", AppRun.savedLetters().getJSONObject("" + first).getString("letter"));
		int created = ConfigurationPreferences.getMe().getGenericIntPreferences("lastIdLetterCreated");
		assertEquals(created, Carte.idLetter);
		assertTrue(created != first);
		assertEquals("", AppRun.field(carte, "letter").getText().toString());
	}

	@Test
	public void newLetterWithoutTheBannerReplacesTheLetterOnScreen() throws Exception {
		Intent next = StartApp.nextActivity(AppRun.launch());
		// The banner is turned off after the splash but before the screen starts, so the screen is
		// built without it and a new letter leaves one child in the scroll view.
		StaticVariable.adsBanner = false;
		Carte carte = (Carte) StartApp.start(next).get();
		AppRun.field(carte, "letter").setText("First letter");
		assertTrue(shadowOf(carte).clickMenuItem(1));
		assertEquals(1, StartApp.find(carte.getWindow().getDecorView(), ScrollView.class).getChildCount());
		assertEquals("", AppRun.field(carte, "letter").getText().toString());
	}

	@Test
	public void shareSavesRendersThePngSendsItAndMarksTheLetterPublished() throws Exception {
		Carte carte = AppRun.startCarte().get();
		List<Bitmap> pictures = new ArrayList<Bitmap>();
		// Two shares with different text, each rendered to a PNG file sent by ACTION_SEND and
		// marking the letter published.
		for (String text : new String[] { "Dear Santa", "A red bike, please" }) {
			AppRun.field(carte, "letter").setText(text);
			AppRun.view(carte, "mail").performClick();

			Intent send = shadowOf(carte).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/png", send.getType());
			Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("file", png.getScheme());
			pictures.add(BitmapFactory.decodeFile(png.getPath()));
			assertTrue(AppRun.savedLetters().getJSONObject("" + Carte.idLetter).getBoolean("published"));
		}
		// the picture shows the letter: not of one colour, and other text gives another picture
		Bitmap first = pictures.get(0);
		int[] pixels = new int[first.getWidth() * first.getHeight()];
		first.getPixels(pixels, 0, first.getWidth(), 0, 0, first.getWidth(), first.getHeight());
		assertTrue(java.util.Arrays.stream(pixels).distinct().count() > 1);
		assertFalse(first.sameAs(pictures.get(1)));
	}

	@Test
	public void shareOfAnEmptyLetterAlertsInstead() throws Exception {
		Carte carte = AppRun.startCarte().get();
		AppRun.view(carte, "mail").performClick();
		// No send intent is started; an alert asks for a letter first.
		assertNull(shadowOf(carte).getNextStartedActivity());
		assertEquals(carte.getString(R.string.writeLetterBeforeSend), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backAsksToExitCancelStaysOkSavesAndEnds() throws Exception {
		Carte carte = AppRun.startCarte().get();
		AppRun.field(carte, "letter").setText("Before exit");
		// Back is consumed and opens the exit question instead of leaving.
		assertTrue(carte.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(carte.getString(R.string.WantExit), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(carte.isFinishing());

		carte.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Kept to be restored in the finally block.
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test's JVM: it is refused here and seen as an exception.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only the exit is refused.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the tasks the OK click posted; reaching the AssertionError means no exit was
			// attempted.
			shadowOf(Looper.getMainLooper()).idle();
			throw new AssertionError("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The screen finishes and the letter typed before exit is saved.
		assertTrue(carte.isFinishing());
		assertEquals("Before exit", AppRun.savedLetters().getJSONObject("" + Carte.idLetter).getString("letter"));
	}

	@Test
	public void recreatedActivityGetsTheSettingsBack() throws Exception {
		ActivityController<Carte> controller = AppRun.startCarte();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// These statics are cleared so the assertions show that the recreated screen sets them
		// again.
		StaticVariable.appId = null;
		StaticVariable.adsBanner = false;
		StaticVariable.rawMp3 = 0;
		StaticVariable.configuration = null;

		Robolectric.buildActivity(Carte.class).setup(state);
		assertEquals("YOUR_FACEBOOK_APP_ID", StaticVariable.appId);
		assertTrue(StaticVariable.adsBanner);
		assertEquals(R.raw.startup, StaticVariable.rawMp3);
		assertTrue(ConfigurationPreferences.getMe() != null);
	}
}
