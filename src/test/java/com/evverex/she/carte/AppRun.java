package com.evverex.she.carte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evverex.she.SQL.SqlBase;
import com.evverex.she.start.StartApp;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the app's shared state cleared, and the app started from its launcher activity as its host does. */
public final class AppRun {
	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Robolectric gives each test a new application, but the app's statics outlive it. */
	public static void reset() {
		StaticVariable.configuration = null;
		SqlBase.databaseTO = null;
		new ConfigurationPreferences(app());
	}

	public static Activity launch() throws Exception {
		return StartApp.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).get();
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<Carte> startCarte() throws Exception {
		return (ActivityController<Carte>) StartApp.start(StartApp.nextActivity(launch()));
	}

	/** Runs the main looper's due tasks until the condition holds, without moving its clock. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	public static EditText field(Carte carte, String name) {
		return (EditText) carte.editTextHT.get(name);
	}

	public static View view(Carte carte, String name) throws Exception {
		return StartApp.letterViews(carte).get(name);
	}

	public static JSONObject savedLetters() throws Exception {
		String saved = FlashAccess.txtLoader(app().getFilesDir() + "/idLetters.json");
		return saved == null ? new JSONObject() : new JSONObject(saved);
	}

	public static void saveLetters(String json) {
		FlashAccess.txtSaver(json, app().getFilesDir() + "/idLetters.json");
	}
}
