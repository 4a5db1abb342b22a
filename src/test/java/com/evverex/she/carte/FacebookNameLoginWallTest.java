/*
 * Tests the sign-in chooser opened from the letter's "facebook" image: signing in, sending the
 * letter's picture, signing out, a failed send, and the prompt shown five seconds after the screen
 * opens. setUp clears the statics, starts the letter screen and types a letter so there is
 * something to send. chooser clicks the image and returns the newest alert dialog, whose items
 * depend on whether a token is stored: one "Sign in" item when signed out, "Sign out" then "Send
 * letter" when signed in.
 */
package com.evverex.she.carte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.evverex.she.scl.scl.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookNameLoginWallTest {
	private Carte carte;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		carte = AppRun.startCarte().get();
		AppRun.field(carte, "letter").setText("Dear Santa");
	}

	private ShadowAlertDialog chooser() throws Exception {
		AppRun.view(carte, "facebook").performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void signInSendLetterAndSignOut() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		// The folder where the test expects to find exactly one non-empty uploaded file after
		// sending.
		System.setProperty("facebook.stand-in.dir", uploads.getPath());
		ShadowAlertDialog chooser = chooser();
		assertArrayEquals(new CharSequence[] { "Sign in" }, chooser.getItems());
		chooser.clickOnItem(0);
		assertTrue(ConfigurationPreferences.getMe().getFacebookAuthToken().length() > 0);
		// Signing in stores a token and session id 1.
		assertEquals(1, ConfigurationPreferences.getMe().getSessionId());
		assertEquals(carte.getString(R.string.connected), ShadowToast.getTextOfLatestToast());

		chooser = chooser();
		assertArrayEquals(new CharSequence[] { "Sign out", "Send letter" }, chooser.getItems());
		chooser.clickOnItem(1);
		// The send ends later than the click, so the test waits for the success toast.
		AppRun.waitFor(() -> carte.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
		File[] sent = uploads.listFiles();
		assertEquals(1, sent.length);
		assertTrue(sent[0].length() > 0);

		chooser().clickOnItem(0);
		assertEquals("", ConfigurationPreferences.getMe().getFacebookAuthToken());
		assertEquals(carte.getString(R.string.appNotConnected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadAlertsAndSignsOut() throws Exception {
		chooser().clickOnItem(0);
		// The letter's picture can't be written where a folder stands, so no picture is sent.
		new File(Environment.getExternalStorageDirectory() + "/Android/data/" + carte.getPackageName() + "/SantaClausLetter.png/keep").mkdirs();
		// The send fails: the test waits until the token is cleared, then expects the problems
		// alert.
		chooser().clickOnItem(1);
		AppRun.waitFor(() -> ConfigurationPreferences.getMe().getFacebookAuthToken().length() == 0);
		assertEquals(carte.getString(R.string.problems), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void promptOffersSignInAfterFiveSecondsUntilDontAsk() throws Exception {
		// The prompt appears once the main looper's clock has moved five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(carte.getString(R.string.startMessage), shadowOf(prompt).getMessage());
		// The neutral button stores the don't-ask-again preference.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ConfigurationPreferences.getMe().getGenericBooleanPreferences("nonChiederePiuAccountFacebook"));

		// Dialogs from the first screen are forgotten, so the check below sees only what the
		// second start shows.
		ShadowAlertDialog.reset();
		AppRun.startCarte();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
