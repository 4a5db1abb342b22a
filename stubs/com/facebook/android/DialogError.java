/*
 * Stand-in for the Facebook client's dialog error (com.facebook.android.DialogError): the client
 * and its service can't be had here.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
