/*
 * Accepts a log text and extras and does nothing with either.
 */
package com.evverex.she.SQL;

public class MyLog {
	public static void saveLog(String log,String extras) {
	}
}
