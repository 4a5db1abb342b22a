/*
 * Exercises the app's SQLite helpers under Robolectric: each test starts from a fresh SqlBase with
 * its tables set up by EngineSql.initDb, then drives EngineSql and SQLCreateDrop through the
 * shared static database handle and checks what they return. setUp clears
 * StaticVariable.configuration and SqlBase.databaseTO, because those statics outlive the
 * application Robolectric builds for each test, and stores session id 3 before the database is
 * opened. reopen repeats only the open, so the next call runs against a newly built handle, as
 * after a restart.
 */
package com.evverex.she.SQL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evverex.she.carte.ConfigurationPreferences;
import com.evverex.she.carte.StaticVariable;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class EngineSqlTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Cleared for the same reason as in AppRun.reset: the app's statics would otherwise still
		// point at the previous test's application.
		StaticVariable.configuration = null;
		new ConfigurationPreferences(context).setSessionId(3);
		SqlBase.databaseTO = null;
		new SqlBase(context);
		EngineSql.initDb();
	}

	/** A new SqlBase, as after a restart: its first call is the one under test. */
	private void reopen() {
		SqlBase.databaseTO = null;
		new SqlBase(context);
	}

	@Test
	public void placesAreStoredAndLookedUpByKey() {
		reopen();
		EngineSql.insertGeocities("45.07", "7.68", "k1", "Turin", "Via Roma", "Home");
		// A second insert under key k1: the lookups below return its street "Via Po" and label
		// "Work", so for a repeated key the later values are the ones read.
		EngineSql.insertGeocities("45.07", "7.68", "k1", "Turin", "Via Po", "Work");
		EngineSql.insertGeocities("45.46", "9.19", "k2", "Milan", "Duomo", "");
		assertEquals("Via Po", EngineSql.getGeocities("k1"));
		assertEquals("Turin", EngineSql.getGeocitiesLocality("k1"));
		assertEquals("Work", EngineSql.getGeocitiesAddressBook("k1"));
		assertEquals("Milan", EngineSql.getGeocitiesLocality("k2"));
		// An unknown key gives null, not an empty string.
		assertNull(EngineSql.getGeocities("k3"));
	}

	@Test
	public void recordsAreInsertedUpdatedPublishedCountedReadAndRemoved() throws Exception {
		reopen();
		TimeZone deviceZone = TimeZone.getDefault();
		// With Tokyo as the default zone, the nowTime read back below is parsed as GMT and must
		// fall within a minute of now, which holds only if the stored time does not follow the
		// device zone; the finally restores the zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			EngineSql.insertRecord("45.07", "7.68", "r1", "Turin", "Via Roma", "w", "50", false, 88.5, "Home");
			EngineSql.insertRecord("45.46", "9.19", "r2", "Milan", "Duomo", "", "90", true, 60.0, "");
			// Key r1 again with speed 91.0: getRecord then returns 91.0 and the count stays 2, so
			// the row is updated rather than added twice.
			EngineSql.insertRecord("45.07", "7.68", "r1", "Turin", "Via Roma", "w", "50", false, 91.0, "Home");
		} finally {
			TimeZone.setDefault(deviceZone);
		}
		assertEquals(91.0, EngineSql.getRecord("r1"), 0);
		// A missing key gives 0 rather than null.
		assertEquals(0, EngineSql.getRecord("r9"), 0);
		assertEquals(2, EngineSql.getRecordsCount());

		JSONArray unpublished = EngineSql.getRecordNotPublished();
		// Only r1 is listed, since r2 was inserted with published set to true.
		assertEquals(1, unpublished.length());
		assertEquals("r1", unpublished.getJSONObject(0).getString("stringKey"));
		assertEquals("Turin", unpublished.getJSONObject(0).getString("city"));
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long stored = gmt.parse(unpublished.getJSONObject(0).getString("nowTime")).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
		reopen();
		EngineSql.setPublished("r1", "pub-1");
		// Once no unpublished rows are left the method returns null, not an empty array.
		assertNull(EngineSql.getRecordNotPublished());

		// Position 1 exists among the two rows and position 2 does not; the later test reads the
		// only row at position 0.
		assertTrue(EngineSql.getRecordWithIdFromAll(1).has("speed"));
		assertNull(EngineSql.getRecordWithIdFromAll(2));

		reopen();
		EngineSql.removeRecord("r2");
		assertEquals(1, EngineSql.getRecordsCount());
		EngineSql.truncateRecords();
		assertEquals(0, EngineSql.getRecordsCount());
	}

	@Test
	public void lookupsThatFindRowsCloseTheirCursors() {
		EngineSql.insertGeocities("45.07", "7.68", "k1", "Turin", "Via Roma", "Home");
		EngineSql.insertRecord("45.07", "7.68", "r1", "Turin", "Via Roma", "w", "50", false, 88.5, "Home");
		// Close-guard errors counted so far; the count must not grow over the lookups below, so
		// each one leaves no cursor open.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals("Turin", EngineSql.getGeocitiesLocality("k1"));
		assertEquals(88.5, EngineSql.getRecord("r1"), 0);
		assertEquals(1, EngineSql.getRecordsCount());
		assertEquals(1, EngineSql.getRecordNotPublished().length());
		assertTrue(EngineSql.getRecordWithIdFromAll(0).has("speed"));
		assertFalse(SQLCreateDrop.isEmpty("records"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void tablesExistAreEmptyGetColumnsAndDrop() {
		assertTrue(SQLCreateDrop.exist("records"));
		assertTrue(SQLCreateDrop.isEmpty("records"));
		EngineSql.insertGeocities("45.07", "7.68", "k1", "Turin", "Via Roma", "Home");
		assertFalse(SQLCreateDrop.isEmpty("geocities"));
		assertFalse(SQLCreateDrop.exist("missing"));
		// isEmpty returns a Boolean: null for a table that does not exist.
		assertNull(SQLCreateDrop.isEmpty("missing"));

		assertTrue(SQLCreateDrop.addColumnTable("records", "extra", "TEXT"));
		// Adding the same column a second time returns false.
		assertFalse(SQLCreateDrop.addColumnTable("records", "extra", "TEXT"));
		SQLCreateDrop.dropTable("favorites");
		assertFalse(SQLCreateDrop.exist("favorites"));
	}
}
