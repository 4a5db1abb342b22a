package com.evverex.she.scl.scl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evverex.she.carte.AppRun;
import com.evverex.she.carte.Carte;
import com.evverex.she.carte.ConfigurationPreferences;
import com.evverex.she.carte.FlashAccess;
import com.evverex.she.carte.Library;
import com.evverex.she.start.StartApp;

import example.servers.AppServers;

import java.io.File;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class StartingSplashTest {
	private AppServers servers;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		servers = new AppServers(0);
		servers.useAsProxy();
	}

	@After
	public void tearDown() {
		servers.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void launchShowsVersionExtractsBundleAndOpensTheLetterScreen() throws Exception {
		Activity splash = AppRun.launch();
		assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().mode());
		assertEquals(splash.getPackageName(), ErrorReporter.getInstance().getCustomData("app"));
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		assertEquals("1.0", ConfigurationPreferences.getMe().getVersion());

		Intent next = StartApp.nextActivity(splash);
		assertEquals(Carte.class.getName(), next.getComponent().getClassName());
		for (String name : new String[] { "ui.json", "tutorial.html", "background.png", "mail.png", "regalo.png", "facebook.png" })
			assertTrue(name, new File(splash.getFilesDir(), name).exists());
	}

	@Test
	public void launchWithoutThePhoneStatePermissionStillOpensTheLetterScreen() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setReadPhoneStatePermission(false);
		try {
			assertEquals(Carte.class.getName(), StartApp.nextActivity(AppRun.launch()).getComponent().getClassName());
		} finally {
			phone.setReadPhoneStatePermission(true);
		}
	}

	@Test
	public void startupReportReachesTheServer() throws Exception {
		String uid = Library.uniqueIdentifierForInstall();
		AppRun.launch();
		AppRun.waitFor(() -> servers.reports.stream().anyMatch(report -> uid.equals(report.optString("uid"))));
		JSONObject report = servers.reports.stream().filter(sent -> uid.equals(sent.optString("uid"))).findFirst().get();
		assertEquals("com.evverex.she.scl", report.getString("app"));
		assertNotNull(report.getJSONObject("screen").getString("width"));
	}

	@Test
	public void bundleIsExtractedAgainOnlyWhenTheVersionChanged() throws Exception {
		File ui = new File(AppRun.app().getFilesDir(), "ui.json");
		FlashAccess.txtSaver("{}", ui.getPath());
		ConfigurationPreferences.getMe().setVersion("1.0");
		StartApp.nextActivity(AppRun.launch());
		assertEquals("{}", FlashAccess.txtLoader(ui.getPath()));

		ConfigurationPreferences.getMe().setVersion("0.9");
		StartApp.nextActivity(AppRun.launch());
		assertTrue(new JSONObject(FlashAccess.txtLoader(ui.getPath())).has("default"));
	}
}
