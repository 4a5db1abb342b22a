/*
 * Stand-in for the Facebook client's background requests (com.facebook.android.AsyncFacebookRunner):
 * the Facebook service can't be had here. A photos.upload request, run on its own thread, stores
 * the picture it is given in a folder on this machine (the system property
 * "facebook.stand-in.dir", by default facebook-uploads in the temporary folder) and answers with a
 * link to it; without a picture or a token it reports a FacebookError.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener,
			final Object state) {
		new Thread(new Runnable() {
			public void run() {
				try {
					listener.onComplete(upload(parameters), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				}
			}
		}).start();
	}

	private String upload(Bundle parameters) throws IOException {
		if (!"photos.upload".equals(parameters.getString("method")))
			throw new FacebookError("Unknown method: " + parameters.getString("method"));
		String token = facebook.getAccessToken();
		if (token == null || token.length() == 0)
			throw new FacebookError("An access token is required");
		byte[] picture = parameters.getByteArray("picture");
		if (picture == null || picture.length == 0)
			throw new FacebookError("No picture to upload");
		File dir = new File(System.getProperty("facebook.stand-in.dir", System.getProperty("java.io.tmpdir") + "/facebook-uploads"));
		dir.mkdirs();
		File photo = File.createTempFile("photo", ".png", dir);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(picture);
		out.close();
		try {
			JSONObject response = new JSONObject();
			response.put("pid", photo.getName());
			response.put("caption", parameters.getString("caption"));
			response.put("link", photo.toURI().toString());
			return response.toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
