package com.evverex.she.SQL;

import android.database.sqlite.SQLiteException;

public class SQLCreateDrop {

	public static boolean createTable(final String tableName,
			final String[] Column, final String[] Types) {
		boolean res = false;
		try {
			String sTemp = "CREATE TABLE IF NOT EXISTS " + tableName + " (";
			// Builds " name type, " per column; Types must be at least as long as Column.
			for (int i = 0; i < Column.length; i++) {
				sTemp = sTemp + " " + Column[i] + " " + Types[i] + ", ";
			}
			// Strips the trailing ", " left by the loop, e.g. "(a TEXT, b TEXT, " becomes "(a
			// TEXT, b TEXT);".
			sTemp = sTemp.substring(0, sTemp.length() - 2) + ");";
			SqlBase.getMe().exec(sTemp, null);
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	// add field in the table
	public static boolean addColumnTable(final String tableName, final String Column, final String Type) {
		boolean res = false;
		try {
			String sTemp = "ALTER TABLE " + tableName + " ADD COLUMN " + Column + " " + Type + ";";
			SqlBase.getMe().exec(sTemp, null);
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	// drop the current table
	public static void dropTable(final String aTable) {
		String sTemp = "DROP TABLE IF EXISTS " + aTable;
		SqlBase.getMe().exec(sTemp, null);
	}

	// Check if the table exist in the db
	public static boolean exist(final String aTable) {
		try {
			SqlBase.getMe().selectRecordValueFrom(null, aTable, null, null, null);
			return true;
		} catch (SQLiteException t) {
			return false;
		}
	}

	/**
	 * The lookup gives null for no rows, so an empty table answers true; a missing one null.
	 */
	public static Boolean isEmpty(final String aTable) {
		try {
			final String[] records = SqlBase.getMe().selectRecordValueFrom(null,
					aTable, null, null, null);
			return records == null;
		} catch (SQLiteException e) {
			return null;
		}
	}
}
