/*
 * Checks that each new ConfigurationPreferences becomes the one getMe returns, and that every
 * value it stores is read back by a later instance on the same context, as the app sees it after a
 * restart. StaticVariable.configuration is nulled before each construction so the second instance
 * starts without the first one.
 */
package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationPreferencesTest {
	@Test
	public void everyValueIsKeptForTheNextInstance() {
		Context context = RuntimeEnvironment.getApplication();
		StaticVariable.configuration = null;
		ConfigurationPreferences first = new ConfigurationPreferences(context);
		assertEquals(first, ConfigurationPreferences.getMe());
		// Defaults: an empty token, lastIdLetterUsed 2, no registration id, and both first-run
		// flags true.
		assertEquals("", first.getFacebookAuthToken());
		assertEquals(2, first.getGenericIntPreferences("lastIdLetterUsed"));
		assertNull(first.getGenericStringPreferences("registrationId"));
		assertTrue(first.getFirstConnection());
		assertTrue(first.getGranSasso());

		first.setFacebookToken("token");
		first.setFacebookName("Anna");
		first.setAvatar(4);
		first.setGenericBooleanPreferences("fullScreen", true);
		first.setGenericIntPreferences("lastIdLetterUsed", 7);
		first.setGenericStringPreferences("registrationId", "APA91");
		first.setWarningLabel("slow");
		first.setWarningIcon("w.png");
		first.setSpeedLimitLabel("50");
		first.setSpeedLimitIcon("s.png");
		first.setSessionId(3);
		first.setVersion("1.0");
		first.setUniqueIdentifier("123");
		// These two setters take no value: they turn their flags off, which the new instance reads
		// back as false.
		first.setFirstConnection();
		first.setGranSasso();

		StaticVariable.configuration = null;
		ConfigurationPreferences next = new ConfigurationPreferences(context);
		assertEquals(next, ConfigurationPreferences.getMe());
		assertEquals("token", next.getFacebookAuthToken());
		assertEquals("Anna", next.getFacebookName());
		assertEquals(4, next.getAvatar());
		assertTrue(next.getGenericBooleanPreferences("fullScreen"));
		assertEquals(7, next.getGenericIntPreferences("lastIdLetterUsed"));
		assertEquals("APA91", next.getGenericStringPreferences("registrationId"));
		assertEquals("slow", next.getWarningLabel());
		assertEquals("w.png", next.getWarningIcon());
		assertEquals("50", next.getSpeedLimitLabel());
		assertEquals("s.png", next.getSpeedLimitIcon());
		assertEquals(3, next.getSessionId());
		assertEquals("1.0", next.getVersion());
		assertEquals("123", next.getUniqueIdentifier());
		assertFalse(next.getFirstConnection());
		assertFalse(next.getGranSasso());
	}
}
