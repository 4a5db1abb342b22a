/*
 * Offers a Facebook dialog for signing in, signing out, or posting the current letter as a
 * picture. chooser picks the options from whether ConfigurationPreferences holds a token. Sign-in
 * goes through authorizeFacebook, which saves the token and increments the session id. Sending
 * goes through postPicToWall, which uploads the PNG from the Carte activity asynchronously. The
 * progress dialog opened in chooser is dismissed on the UI thread by whichever upload callback
 * fires, and each failure path clears the stored token so the next chooser offers sign-in again.
 */
package com.evverex.she.carte;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookNameLoginWall {

	/**
	 * Set by chooser and used by postPicToWall and its callbacks, so chooser must run before
	 * postPicToWall.
	 */
	private Carte _activity;
	private ProgressDialog myProgressBar;
	
	public void chooser(final Carte activity, final Facebook facebook) {
		_activity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);  

		builder.setTitle("Facebook");

		final String [] choices; 
		// An empty token means signed out and gives one choice, sign-in; otherwise index 0 is
		// sign-out and index 1 is send.
		if (ConfigurationPreferences.getMe().getFacebookAuthToken().length() == 0)
			choices = new String [] {activity.getString(R.string.SignIn)};
		else 
			choices = new String [] {activity.getString(R.string.SignOut),activity.getString(R.string.sendLetter)};

		builder.setSingleChoiceItems(choices, -1,  
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int item) {  
						dialog.dismiss();  
						switch(item){

						case 0:
							// Index 0 means sign-in when there is one choice and sign-out when
							// there are two; sign-out only clears the local token.
							if (choices.length == 1)
								authorizeFacebook(activity,facebook);
							else {
								ConfigurationPreferences.getMe().setFacebookToken("");
								Toast.makeText(_activity,_activity.getString(R.string.appNotConnected), Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							//Facebook "condividi" 
							if (!_activity.save()){
								Library.securedAlert(_activity, _activity.getString(R.string.writeLetterBeforeSend));
								break;
							}

							if (ConfigurationPreferences.getMe().getFacebookAuthToken().length() != 0) {
								// The progress dialog must exist before posting, because every
								// upload callback dismisses it.
								myProgressBar = ProgressDialog.show(_activity, _activity.getString(R.string.pleaseWait), 
										_activity.getString(R.string.loading), true,false);
								postPicToWall(StaticVariable.appId,"","",facebook);
							}

						}
					}  
				}  
				);

		builder.setNegativeButton(activity.getString(R.string.cancel), null);  
		builder.show();

	}

	public void authorizeFacebook(final Carte _activity, final Facebook _facebook){
		_facebook.authorize(_activity, new String[] { "publish_stream","read_stream","offline_access" }, 123456, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				Library.securedAlert(_activity, _activity.getString(R.string.problems));
			}

			@Override
			public void onError(DialogError e) {
				Library.securedAlert(_activity, _activity.getString(R.string.problems));				
			}

			@Override
			public void onComplete(Bundle values) {
				// The session id rises by one per successful sign-in, for example 3 becomes 4.
				ConfigurationPreferences.getMe().setFacebookToken(_facebook.getAccessToken());
				int sessionId = ConfigurationPreferences.getMe().getSessionId();
				sessionId++;
				ConfigurationPreferences.getMe().setSessionId(sessionId);
				Toast.makeText(_activity,_activity.getString(R.string.connected), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	void postPicToWall(String userID,String msg,String caption,final Facebook facebook){

		String imagePath = _activity.createPng();
		File file = new File(imagePath);
		// Reads the whole PNG from the path returned by createPng into memory for the upload.
		byte[] data = FlashAccess.byteLoader(file.getAbsolutePath());
		Bundle params = new Bundle();
		// The request goes through the "method" parameter with a null graph path, using
		// "photos.upload" and an empty caption.
		params.putString("method", "photos.upload");
		params.putByteArray("picture", data);
		params.putString("caption", "");
		facebook.setAppId(StaticVariable.appId);
		facebook.setAccessToken(ConfigurationPreferences.getMe().getFacebookAuthToken());
		final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.request(null, params, "POST", new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				// Runner callbacks may arrive off the UI thread, so dialog and alert work is
				// posted through runOnUiThread.
				_activity.runOnUiThread(new Runnable() { 
					public void run() {
						myProgressBar.dismiss();
						Library.securedAlert(_activity, _activity.getString(R.string.problems));
						ConfigurationPreferences.getMe().setFacebookToken("");
					}

				} );

			}

			@Override
			public void onIOException(IOException e, Object state) {
				_activity.runOnUiThread(new Runnable() { 
					public void run() {
						myProgressBar.dismiss();
						Library.securedAlert(_activity, _activity.getString(R.string.problems));
						ConfigurationPreferences.getMe().setFacebookToken("");
					}

				} );

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				_activity.runOnUiThread(new Runnable() { 
					public void run() {
						myProgressBar.dismiss();
						Library.securedAlert(_activity, _activity.getString(R.string.problems));
						ConfigurationPreferences.getMe().setFacebookToken("");
					}

				} );

			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				_activity.runOnUiThread(new Runnable() { 
					public void run() {
						myProgressBar.dismiss();
						Library.securedAlert(_activity, _activity.getString(R.string.problems));
						ConfigurationPreferences.getMe().setFacebookToken("");
					}

				} );

			}

			@Override
			public void onComplete(final String response, Object state) {
				_activity.runOnUiThread(new Runnable() { 
					public void run() {
						myProgressBar.dismiss();
						// Success is judged only by whether the reply text contains "link"; any
						// other reply counts as failure and clears the token.
						if (response.contains("link"))
							Toast.makeText(_activity, _activity.getString(R.string.success), Toast.LENGTH_SHORT).show();
						else {
							Library.securedAlert(_activity, _activity.getString(R.string.problems));
							ConfigurationPreferences.getMe().setFacebookToken("");
						}
					}
				});
			}

		}, null);

	}
}
