/*
 * Handles C2DM push messaging: the static calls ask the messaging service to register or
 * unregister, and onReceive reacts to the broadcasts that follow. A REGISTRATION broadcast stores
 * the registration ID, marks it as pending upload, and reports it to the push server on a
 * background thread. A RECEIVE broadcast carries a JSON message. That message first triggers a
 * status-3 callback request, then a system notification that opens either the payload URL or the
 * package's StartingSplash activity. ConfigurationPreferences is constructed before each use of
 * its shared getMe instance.
 */
package com.evverex.she.carte;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {
	public static void register(final Context context) {
		final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The "app" extra is a PendingIntent that identifies this package to the service;
		// unRegister sends the same form.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
		context.startService(registrationIntent);
	}

	public static void unRegister(final Context context) {
		final Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(unregIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The two action checks are independent, and an intent with any other action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		}
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			final String msg = intent.getExtras().getString("message");
			notification(context, msg);
		}
	}

	public static void notification(final Context context, String msg) {
		try {
			new ConfigurationPreferences(context);
			// Any parse or lookup failure jumps to the catch and shows no notification. If guid
			// and pushid were read before the failure, the callback thread has already started.
			final JSONObject jsonReceived = new JSONObject(msg);
			final String guid = jsonReceived.getString("guid");
			final String pushid = jsonReceived.getString("pushid");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Downloader.get("http://notify.example/notifyCallback.php?deviceId=" + Library.uniqueIdentifierForInstall() + "&bundleId="
							+ context.getPackageName() + "&platform=android&guid=" + guid + "&pushid=" + pushid + "&status=3");
				}
			}).start();
			final String alert = jsonReceived.getJSONObject("aps").getString("alert");
			final String sound = jsonReceived.getJSONObject("aps").getString("sound");
			// optString yields an empty string when data has no url, so the length check below
			// keeps the splash intent.
			final String url = jsonReceived.getJSONObject("data").optString("url");

			NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
			notification.setAutoCancel(true);

			// Resources are found by name inside the running package, so any package that defines
			// app_name and icon works.
			int app_name = context.getResources().getIdentifier(context.getPackageName() + ":string/app_name", null, null);
			notification.setContentTitle(context.getString(app_name));
			notification.setContentText(alert);
			// Only the literal value "default" turns on default sound, vibration and lights; any
			// other value gives none of them.
			if (sound.equals("default")) {
				notification.setDefaults(Notification.DEFAULT_ALL);
			}
			int icon = context.getResources().getIdentifier(context.getPackageName() + ":drawable/icon", null, null);
			notification.setSmallIcon(icon);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A package without a StartingSplash class throws here, and the catch drops the
			// notification.
			Class<?> startingClass = Class.forName(context.getPackageName() + ".StartingSplash");
			Intent notificationIntent = new Intent(context, startingClass);
			if (url.length() > 0) {
				notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			}
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setContentIntent(contentIntent);
			final Random random = new Random();
			// The id falls in 0..999. Two messages that draw the same id replace each other's
			// notification.
			final int NOTIFICATION_ID = random.nextInt(1000);
			mNotificationManager.notify(NOTIFICATION_ID, notification.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleRegistration(final Context context, final Intent intent) {
		final String registration = intent.getStringExtra("registration_id");
		// An error takes precedence over unregistered, which takes precedence over a new
		// registration ID.
		if (intent.getStringExtra("error") != null) {
			// Registration failed, nothing is stored
		} else if (intent.getStringExtra("unregistered") != null) {
			// Unregistration done, nothing is stored
		} else if (registration != null) {
			// Send the registration ID to the app's server.
			new ConfigurationPreferences(context);
			ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", registration);
			// tokenToUpload2 stays true until sendRegistrationId gets an accepted reply.
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);
			// The upload runs on its own thread because onReceive runs on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendRegistrationId(context, true);
				}
			}).start();

		}
	}

	public static void sendRegistrationId(final Context context, final boolean googleUpdate) {
		new ConfigurationPreferences(context);
		String deviceId = Library.uniqueIdentifierForInstall();
		final String registrationId = ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");
		// The features value carries the language, for example lang-en under an English locale.
		// googleUpdate is sent as 1 or 0.
		String result = Downloader.get("http://push.example/genericTokenFromDevice.php?deviceId=" + deviceId + "&registrationId="
				+ registrationId + "&bundleId=" + context.getPackageName() + "&features=" + "lang-" + Locale.getDefault().getLanguage()
				+ "&platform=android&pushVersion=2&googleUpdate=" + (googleUpdate ? "1" : "0"));
		// A null reply or any reply containing "Error" leaves tokenToUpload2 true, so the ID still
		// counts as not uploaded.
		if (result != null && !result.contains("Error")) {
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", false);
		} else {
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);
		}
	}
}
