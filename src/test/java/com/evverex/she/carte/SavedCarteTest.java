package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evverex.she.scl.scl.R;
import com.evverex.she.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedCarteTest {
	private Carte carte;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		AppRun.saveLetters("{\"4\":{\"date\":\"1 Dec\",\"letter\":\"Dear Santa\",\"signature\":\"Anna\",\"published\":true},"
				+ "\"7\":{\"date\":\"2 Dec\",\"letter\":\"\",\"signature\":\"Bob\"}}");
		ConfigurationPreferences.getMe().setGenericIntPreferences("lastIdLetterUsed", 4);
		carte = AppRun.startCarte().get();
	}

	private SavedCarte openList() throws Exception {
		AppRun.view(carte, "regalo").performClick();
		IntentForResult started = shadowOf(carte).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		return Robolectric.buildActivity(SavedCarte.class, started.intent).setup().get();
	}

	private static String rowText(ListView list, int position) {
		return StartApp.find(list.getAdapter().getView(position, null, list), TextView.class).getText().toString();
	}

	@Test
	public void listShowsTheLettersAndATapOpensOneInTheLetterScreen() throws Exception {
		SavedCarte saved = openList();
		ListView list = StartApp.find(saved.getWindow().getDecorView(), ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dear Santa", rowText(list, 0));
		assertEquals("2 Dec", rowText(list, 1));
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, ((android.view.ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0).getVisibility());

		list.performItemClick(null, 1, 1);
		assertTrue(saved.isFinishing());
		assertEquals(7, shadowOf(saved).getResultCode());
		shadowOf(carte).receiveResult(shadowOf(carte).peekNextStartedActivity(), 7, null);
		assertEquals(7, Carte.idLetter);
		assertEquals("Bob", AppRun.field(carte, "signature").getText().toString());
	}

	@Test
	public void longPressAsksThenDeletesTheLetter() throws Exception {
		SavedCarte saved = openList();
		ListView list = StartApp.find(saved.getWindow().getDecorView(), ListView.class);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(saved.getString(R.string.vuoiRimuovereLaLettera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(AppRun.savedLetters().has("4"));
		assertTrue(AppRun.savedLetters().has("7"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2 Dec", rowText(list, 0));
	}

	@Test
	public void backReturnsWithNothingChanged() throws Exception {
		SavedCarte saved = openList();
		assertTrue(saved.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(-10, shadowOf(saved).getResultCode());
		shadowOf(carte).receiveResult(shadowOf(carte).peekNextStartedActivity(), -10, null);
		assertEquals(4, Carte.idLetter);
		assertEquals("Anna", AppRun.field(carte, "signature").getText().toString());
		assertEquals(2, AppRun.savedLetters().length());
	}

	@Test
	public void withNoLetterAtAllAnAlertShowsInstead() throws Exception {
		AppRun.saveLetters("{}");
		carte = AppRun.startCarte().get();
		AppRun.view(carte, "regalo").performClick();
		assertNull(shadowOf(carte).getNextStartedActivity());
		assertEquals(carte.getString(R.string.nonHaiAncoraScrittoLettere), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
