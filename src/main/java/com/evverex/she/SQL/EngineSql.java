/*
 * Defines three SQLite tables (geocities, favorites, records) and the reads and writes on them,
 * all through the shared SqlBase from getMe, so a SqlBase must be constructed before any method
 * here runs. initDb uses CREATE TABLE IF NOT EXISTS, so calling it on every start keeps existing
 * rows. Writes to geocities and records are upserts keyed on stringKey. Records rows carry a
 * session id and a published flag; getRecordNotPublished filters on both, and setPublished changes
 * the flag.
 */
package com.evverex.she.SQL;

import com.evverex.she.carte.ConfigurationPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineSql {

	public static void initDb() {
		EngineSql.createGeocitiesTable();
		EngineSql.createFavoritesTable();
		EngineSql.createRecordsTable();
	}

	public static void createGeocitiesTable() {
		// Names and types are parallel arrays: the type at index i belongs to the column at index
		// i, so both must change together.
		String columnsName[] = { "gkey", "nowtime", "latitude", "longitude", "stringKey", "city", "label", "addressBook" };
		String columnsType[] = { "INTEGER PRIMARY KEY AUTOINCREMENT", "DATETIME DEFAULT CURRENT_TIMESTAMP", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };
		SQLCreateDrop.createTable("geocities", columnsName, columnsType);
	}

	public static void insertGeocities(final String latitude, final String longitude, final String stringKey, final String city, final String label, final String addressBook) {
		String columnsName[] = { "latitude", "longitude", "stringKey", "city", "label", "addressBook" };
		String values[] = { latitude, longitude, stringKey, city, label, addressBook };
		// stringKey is both a written value and the update's match, so an existing row for this
		// key is updated in place, and a new row is inserted only when none matched.
		String where[] = { stringKey };
		SqlBase.getMe().insertUpdateValues("geocities", columnsName, values, "stringKey=?", where);
		// ajour de la bdd
	}

	public static String getGeocities(final String stringKey) {
		String where[] = { stringKey };
		return SqlBase.getMe().selectStringFrom("label", "geocities", "stringKey=?", where);
	}

	public static String getGeocitiesLocality(final String stringKey) {
		String where[] = { stringKey };
		return SqlBase.getMe().selectStringFrom("city", "geocities", "stringKey=?", where);
	}

	public static String getGeocitiesAddressBook(final String stringKey) {
		String where[] = { stringKey };
		return SqlBase.getMe().selectStringFrom("addressBook", "geocities", "stringKey=?", where);
	}

	public static void createFavoritesTable() {
		String columnsName[] = { "fkey", "nowtime", "note", "rank", "rkey" };
		String columnsType[] = { "INTEGER PRIMARY KEY AUTOINCREMENT", "DATETIME DEFAULT CURRENT_TIMESTAMP", "TEXT", "INTEGER", "INTEGER UNIQUE" };
		SQLCreateDrop.createTable("favorites", columnsName, columnsType);
	}

	public static void createRecordsTable() {
		String columnsName[] = { "rkey", "stringKey", "firstTime", "nowTime", "music", "warning", "speedLimit", "extraInfo", "sessionIndex", "oldCity",
				"published", "publishindId",
				"latitude", "longitude", "label", "city", "speed", "addressBook" };
		// stringKey is UNIQUE here, so a second plain insert of the same key fails; insertRecord
		// avoids that by updating first. firstTime keeps its insert-time default because
		// insertRecord never writes it.
		String columnsType[] = { "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT UNIQUE", "DATETIME DEFAULT CURRENT_TIMESTAMP", "DATETIME DEFAULT CURRENT_TIMESTAMP",
				"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };

		SQLCreateDrop.createTable("records", columnsName, columnsType);
	}

	public static void insertRecord(final String latitude, final String longitude, final String stringKey, final String city, final String label,
			final String warning, final String speedLimit, final boolean publishing, final Double speed, String addressBook) {
		String columnsName[] = { "stringKey", "nowTime", "warning", "speedLimit", "sessionIndex", "published", "latitude", "longitude", "label", "city",
				"speed", "addressBook" };
		// The timestamp is formatted in GMT, for example "2020-01-31 14:05:09".
		Calendar tempsNow = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(tempsNow.getTimeZone());
		// published is stored as the text "1" or "0", and getRecordNotPublished matches the
		// literal "0". speed must be non-null, since toString is called on it.
		String values[] = { stringKey, dateFormat.format(tempsNow.getTime()), warning, speedLimit,
				String.valueOf(ConfigurationPreferences.getMe().getSessionId()), (publishing) ? "1" : "0", latitude, longitude, label, city,
				speed.toString(), addressBook };
		String where[] = { stringKey };
		SqlBase.getMe().insertUpdateValues("records", columnsName, values, "stringKey=?", where);
	}

	public static double getRecord(final String stringKey) {
		String where[] = { stringKey };
		double speed = 0;
		try {
			// A missing row gives null, which makes parseDouble throw. That and any unparsable
			// text land in the catch, so the result is 0.
			speed = Double.parseDouble(SqlBase.getMe().selectStringFrom("speed", "records", "stringKey=?", where));
		} catch (Exception e) {
		}
		return speed;
	}

	public static JSONArray getRecordNotPublished() {
		// Values bind in order to the two placeholders: the current session id, then published =
		// "0". The result is null when nothing matches or the query fails.
		String where[] = { String.valueOf(ConfigurationPreferences.getMe().getSessionId()), "0" };
		JSONArray selectHTArrayFrom = null;
		try {
			String[] columns = { "stringKey", "speed", "city", "addressBook", "warning", "speedLimit", "nowTime" };
			selectHTArrayFrom = SqlBase.getMe().selectHTArrayFrom("records", columns, "sessionIndex = ? AND published = ?", where);
		} catch (Exception e) {
		}
		return selectHTArrayFrom;
	}

	public static JSONObject getRecordWithIdFromAll(int id) {
		// With id 4 the limit is "4, 1", SQLite's offset-then-count form, so four rows are skipped
		// and the fifth is returned. The result stays null when id is at or past the row count.
		JSONObject res = null;
		try {
			String[] columns = { "stringKey", "speed", "city", "label", "nowTime", "warning", "speedLimit", "published", "latitude", "longitude", "addressBook" };
			// the id is used as row offset, ordered by time
			res = SqlBase.getMe().selectHTStringFrom("records", columns, null, null, id + ", 1", "nowTime");
		} catch (Exception e) {
		}
		return res;
	}

	public static int getRecordsCount() {
		int count = 0;
		try {
			// Counts every row in records, across all sessions; 0 on failure.
			count = SqlBase.getMe().countRow("records", null, null, null);
		} catch (Exception e) {
		}
		return count;
	}

	public static void setPublished(final String stringKey, final String publishId) {
		// The order matches the placeholders: publishId fills published and stringKey the WHERE.
		// Any value other than "0" takes the row out of getRecordNotPublished.
		String values[] = { publishId, stringKey };
		SqlBase.getMe().exec("UPDATE records SET published=? WHERE stringKey=?", values);
		// ajour de la bdd
	}

	public static void updateLocationOfRecord(final String stringKey, final String city, final String label, final String addressBook) {
		String values[] = { label, city, addressBook, stringKey };
		SqlBase.getMe().exec("UPDATE records SET label=?, city=?, addressBook=? WHERE stringKey=?", values);
		// ajour de la bdd
	}

	public static void truncateRecords() {
		// Dropping and recreating empties the table and restores the schema from
		// createRecordsTable.
		SQLCreateDrop.dropTable("records");
		EngineSql.createRecordsTable();
	}

	public static void removeRecord(final String stringKey) {
		String where[] = { stringKey };
		SqlBase.getMe().deleteRow("records", "stringKey=?", where);
	}
}
