/*
 * Wraps one SQLite database file. The helper opens it lazily. Each query method reopens it if
 * needed, runs an Android query, copies the first row or every row into strings or JSON, and
 * closes the cursor before returning. The first instance built becomes the shared one that getMe
 * returns to static callers. The helper's onCreate is empty, so tables exist only once callers
 * create them. Reads return null, or 0 for countRow, when no row matches.
 */
package com.evverex.she.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlBase {

	private static final int DB_VERSION = 1;

	private static final String DB_NAME = "DatabaseRecords";

	private DbHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Set only by the first constructor call; later instances leave it unchanged, and getMe
	 * returns null until one exists.
	 */
	public static SqlBase databaseTO;

	public SqlBase(Context ctx) {
		// on instancie notre helper super class
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
		if (databaseTO == null) {
			databaseTO = this;
		}
	}
	
	public static SqlBase getMe() {
		return databaseTO;
	}

	/** Ouvre la base en écriture */
	private void open() {
		// Opens on first use and again after the database was closed; otherwise the same handle is
		// reused.
		if (mDb == null || !mDb.isOpen()) {
			mDb = mDbHelper.getWritableDatabase();
		}
	}

	public void exec(final String query, final String[] params) {
		// On ouvre la base
		open();
		// Without parameters the SQL runs with no bindings, as table creation and drops do.
		if (params == null) {
			mDb.execSQL(query);
		} else {
			mDb.execSQL(query, params);
		}
	}

	public String selectStringFrom(final String column, final String table,
			final String where, final String[] params) {
		// On ouvre la base
		open();
		String aRetour = null;
		String[] columns = { column };
		Cursor cursor = mDb.query(table, columns, where, params, null, null, null);
		// The value is read from the first row; the cursor is closed whether or not it had rows.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			aRetour = cursor.getString(0);
		}
		cursor.close();
		return aRetour;
	}

	public Integer selectIntegerFrom(final String column, final String table,
			final String where, final String[] params) {
		// On ouvre la base
		open();
		Integer aRetour = null;
		String[] columns = { column };
		Cursor cursor = mDb.query(table, columns, where, params, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			aRetour = cursor.getInt(0);
		}
		cursor.close();
		return aRetour;
	}

	public String[] selectArrayStringFrom(final String column,
			final String table, final String where, final String[] params,
			final String orderby, final String limit) {
		// On ouvre la base
		open();
		String[] aRetour = null;
		String[] columns = { column };
		Cursor cursor = mDb.query(table, columns, where, params, null, null, orderby,
				limit);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// The array is sized to the row count and gets one element per row, in orderby order,
			// capped by limit.
			aRetour = new String[cursor.getCount()];
			int i = 0;
			do {
				aRetour[i] = cursor.getString(0);
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return aRetour;
	}

	public int countRow(final String table, final String where,
			final String[] params, final String orderby) {
		// On ouvre la base
		open();
		int aRetour = 0;
		Cursor cursor = mDb.query(table, null, where, params, null, null, orderby);
		// The count is the cursor's row count over all columns, so every matching row is fetched
		// to count it.
		if (cursor != null && cursor.getCount() != 0) {
			aRetour = cursor.getCount();
		}
		cursor.close();
		return aRetour;
	}

	public String[] selectRecordValueFrom(final String[] columns,
			final String table, final String where, final String[] params,
			final String limit) {
		// On ouvre la base
		open();
		String aRetour[] = null;
		Cursor cursor = mDb.query(table, columns, where, params, null, null, null,
				limit);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// With null columns every column of the first row is returned. A null result means no
			// rows, which SQLCreateDrop.isEmpty relies on.
			aRetour = new String[cursor.getColumnCount()];
			for (int i = 0; i < aRetour.length; i++) {
				aRetour[i] = cursor.getString(i);
			}
		}
		cursor.close();
		return aRetour;
	}

	public JSONObject selectHTStringFrom(final String table,// from
			final String[] columns,
			final String where, final String[] params,
			final String limit, final String orderBy) throws Exception {
		// On ouvre la base
		open();
		JSONObject aRetour = null;
		Cursor cursor = mDb.query(table, columns, where, params, null, null, orderBy,
				limit);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			aRetour = new JSONObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String dataLocal = cursor.getString(i);
				// SQL NULL becomes an empty string, so every selected column appears as a key in
				// the object.
				if (dataLocal == null)
					dataLocal = "";
				aRetour.put(cursor.getColumnName(i), dataLocal);
			}
		}
		cursor.close();
		return aRetour;
	}

	public JSONArray selectHTArrayFrom(final String table,// from
			final String[] columns,
			final String where, final String[] params) throws Exception {
		// On ouvre la base
		open();
		JSONArray aRetour = null;
		Cursor cursor = mDb.query(table, columns, where, params, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			aRetour = new JSONArray();
			// Each row becomes one JSON object keyed by column name, appended in cursor order.
			do {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String dataLocal = cursor.getString(i);
					if (dataLocal == null)
						dataLocal = "";
					row.put(cursor.getColumnName(i), dataLocal);
				}
				aRetour.put(row);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return aRetour;
	}

	public boolean insertUpdateValues(final String table,
			final String[] columns, final String[] params,
			final String where, final String[] whereParams) {
		long id = 0;
		boolean result = false;
		ContentValues initialValues = null;
		try {
			initialValues = new ContentValues();
			// params needs at least columns.length entries. A shorter array throws inside the try,
			// and the method returns false without touching the database.
			for (int i = 0; i < columns.length; i++) {
				initialValues.put(columns[i], params[i]);
			}
		} catch (Exception e) {
			return result;
		}
		// update the matching rows, insert when none matched
		open();
		if (where != null) {
			id = mDb.update(table, initialValues, where,
					whereParams);
		}
		// update returns the number of rows changed, so 0 means no match and triggers an insert;
		// with a null where the insert always runs. For an existing key, update gives 1 and no
		// insert happens; for a new key, insert returns the new row id.
		if (id == 0) {
			id = mDb.insert(table, null, initialValues);
		}
		// insert returns -1 on failure, and any update count or row id counts as success.
		if (id != -1) {
			result = true;
		}
		return result;
	}


	int deleteRow(final String table, final String where, final String[] whereArgs) {
		open();
		// Returns how many rows matched and were deleted.
		return mDb.delete(table, where, whereArgs);
	}

	/**
	 * onUpgrade only calls the empty onCreate, so a version change leaves the schema as it is.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion,
				int newVersion) {
			onCreate(db);
		}
	}

}
