/*
 * Stand-in for the Facebook client (com.facebook.android.Facebook): the sign-in service can't be
 * had here. authorize completes at once with a token and an expiry that it makes itself.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = UUID.randomUUID().toString().replace("-", "");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "" + TOKEN_LIFETIME / 1000);
		listener.onComplete(values);
	}

	/** Sign-in completes inside authorize, so no activity result is ever pending. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
