/*
 * Starts the app under Robolectric, its host here, the way a launcher does: the stand-in of the
 * app's servers listens on this machine and the JVM's proxy settings point the app at it; the
 * manifest's launcher activity starts, its splash extracts the bundle and opens the letter screen,
 * and what that screen shows is printed.
 */
package com.evverex.she.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.evverex.she.carte.FlashAccess;

import example.servers.AppServers;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) throws Exception {
		AppServers servers = new AppServers(0);
		servers.useAsProxy();
		boolean started = JUnitCore.runClasses(StartApp.class).wasSuccessful();
		for (int i = 0; i < 100 && servers.reports.isEmpty(); i++)
			Thread.sleep(100);
		servers.stop();
		System.exit(started ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Activity splash = start(launch).get();
		System.out.println("Splash " + splash.getClass().getSimpleName() + ", version: "
				+ ((TextView) splash.findViewById(com.evverex.she.scl.scl.R.id.version)).getText());
		Activity screen = start(nextActivity(splash)).get();
		System.out.println("Letter screen " + screen.getClass().getSimpleName() + ":");
		for (Map.Entry<String, View> named : letterViews(screen).entrySet()) {
			View view = named.getValue();
			if (view instanceof EditText)
				System.out.println("  field " + named.getKey() + " (hint \"" + ((EditText) view).getHint() + "\"): \"" + ((EditText) view).getText() + "\"");
			else
				System.out.println("  image " + named.getKey());
		}
		RoboMenu menu = new RoboMenu(screen);
		screen.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("  menu item " + menu.getItem(i).getItemId() + ": " + menu.getItem(i).getTitle());
	}

	/** The letter's views by name: they stand in the order of ui.json's views. */
	public static Map<String, View> letterViews(Activity screen) throws Exception {
		AbsoluteLayout letter = find(screen.getWindow().getDecorView(), AbsoluteLayout.class);
		JSONArray views = new JSONObject(FlashAccess.txtLoader(screen.getFilesDir() + "/ui.json")).getJSONObject("default").getJSONArray("views");
		Map<String, View> byName = new LinkedHashMap<String, View>();
		for (int i = 0; i < views.length() && i < letter.getChildCount(); i++)
			byName.put(views.getJSONObject(i).getString("name"), letter.getChildAt(i));
		return byName;
	}

	public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The splash opens the next screen once its bundle is extracted and a second has passed. */
	public static Intent nextActivity(Activity splash) throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
