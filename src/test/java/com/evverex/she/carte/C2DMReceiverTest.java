/*
 * Tests push registration and push messages against a local AppServers instance that the JVM's
 * proxy settings point the app at. setUp clears the shared statics, starts the servers and builds
 * the device key under which they record registrations: the install identifier and the package
 * name joined by a space. Each test starts the letter screen, sends a registration or receive
 * broadcast, or calls sendRegistrationId directly, then polls the servers' maps or the stored flag
 * with AppRun.waitFor until the expected entry appears.
 */
package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evverex.she.scl.scl.StartingSplash;

import example.servers.AppServers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
	private AppServers servers;
	private Application app;
	private String device;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		app = (Application) AppRun.app();
		servers = new AppServers(0);
		servers.useAsProxy();
		device = Library.uniqueIdentifierForInstall() + " " + app.getPackageName();
	}

	@After
	public void tearDown() {
		servers.stop();
		// The proxy properties go with the servers, so later tests do not send requests to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static boolean tokenToUpload() {
		// True while an upload of the registration id is still owed.
		return ConfigurationPreferences.getMe().getGenericBooleanPreferences("tokenToUpload2");
	}

	@Test
	public void startRegistersWithTheSenderOrResendsTheStoredId() throws Exception {
		AppRun.startCarte();
		// With no id stored, starting the screen starts a service whose REGISTER action and sender
		// extra are checked below.
		AppRun.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_C2DM_SENDER_ID", register.getStringExtra("sender"));

		// With an id already stored, the next start sends it to the servers under the device key
		// instead.
		ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", "APA91-stored-id");
		AppRun.startCarte();
		AppRun.waitFor(() -> "APA91-stored-id".equals(servers.registrations.get(device)));
	}

	@Test
	public void registrationBroadcastStoresAndUploadsTheId() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "APA91-new-id"));
		AppRun.waitFor(() -> "APA91-new-id".equals(servers.registrations.get(device)));
		assertEquals("APA91-new-id", ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId"));
		AppRun.waitFor(() -> !tokenToUpload());
	}

	@Test
	public void uploadStaysOwedWhenTheServerRefusesOrIsDown() throws Exception {
		// An empty id leaves the upload owed; a real id with the servers up clears the flag, and
		// after they stop the same call sets it again.
		ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", "");
		C2DMReceiver.sendRegistrationId(app, true);
		assertTrue(tokenToUpload());

		ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", "APA91-new-id");
		C2DMReceiver.sendRegistrationId(app, true);
		assertFalse(tokenToUpload());
		servers.stop();
		C2DMReceiver.sendRegistrationId(app, true);
		assertTrue(tokenToUpload());
	}

	@Test
	public void pushMessagesAreAcknowledgedAndNotified() throws Exception {
		// Template with guid, push id and alert number, and a data body: the first message has
		// none, the second carries a url.
		String message = "{\"guid\":\"g%d\",\"pushid\":\"p%d\",\"aps\":{\"alert\":\"Hello %d\",\"sound\":\"default\"},\"data\":{%s}}";
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", String.format(message, 1, 1, 1, "")));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", String.format(message, 2, 2, 2, "\"url\":\"http://example.com/news\"")));
		AppRun.waitFor(() -> servers.acknowledgements.size() == 2);
		// The acknowledgement is keyed by push id, guid and install identifier, and the value the
		// servers record for it is "3".
		assertEquals("3", servers.acknowledgements.get("p1 g1 " + Library.uniqueIdentifierForInstall()));

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		for (Notification notification : shown) {
			assertEquals("Letters", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			// A message without url opens the splash; one with a url opens that address.
			if (notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Hello 1"))
				assertEquals(StartingSplash.class.getName(), opens.getComponent().getClassName());
			else
				assertEquals("http://example.com/news", opens.getDataString());
		}
	}
}
