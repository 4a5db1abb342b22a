/*
 * Stand-in for the Facebook client's error (com.facebook.android.FacebookError): the client and
 * its service can't be had here.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
