/*
 * Fetches URLs with HttpURLConnection. getAndSave streams the response body to a file while
 * computing its MD5, and returns a JSON object with the content type and the hex digest. get
 * returns the whole body as a String. Both return null when any exception occurs.
 */
package com.evverex.she.carte;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

public class HttpDownloader {

	
	
	/**
	 * Any existing file at localPath is deleted before the response is written there.
	 */
	public static JSONObject getAndSave(String url, String localPath, String filename) {
		JSONObject result = new JSONObject();
		
		try {
			URL url_  = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection();
			urlConnection.setDoInput(true);
			InputStream dis = urlConnection.getInputStream();
			File localFile = new File(localPath);
			if (localFile.exists()) {
				localFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(localPath);
			BufferedOutputStream bos = new BufferedOutputStream(fos, 100000);
			byte[] tmp_buffer = new byte[10000];
			int length;
			
			 MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	          
	         
	         
		    // The loop stops when read returns 0 or -1. Each chunk is fed to the digest and the
		    // file in the same order, so the hash matches the saved bytes.
		    while ((length = dis.read(tmp_buffer)) > 0) {
		    	digest.update(tmp_buffer,0,length);
		    	bos.write(tmp_buffer, 0, length);
		    	Thread.yield();
		    }
		    
		    bos.flush();
		    bos.close();
		    
		    byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is left-padded to two hex digits, so the digest string is always 32
            // characters.
            for (int i=0; i<messageDigest.length; i++) {
            	String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }  
		    
		    dis.close();
			result.put("contentType", urlConnection.getContentType());
			result.put("md5", hexString.toString());
			
	        return result;

			
			
			
		} catch (Exception e) {
			try {
				Log.e("SpeedMania", e.getMessage() + url);
			} catch (Exception e1) {
			}
		}
		return null;
		
	}
	
	/**
	 * Holds the entire response in memory and decodes it with the platform default charset.
	 */
	public static String get(String url) {
		String result = null;


		try {
			URL url_  = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection();
			urlConnection.setDoInput(true);

			InputStream dis = urlConnection.getInputStream();
			BufferedInputStream bdis = new BufferedInputStream(dis, 10000);

			ByteArrayOutputStream baos = new ByteArrayOutputStream(100000);
			BufferedOutputStream bbaos = new BufferedOutputStream(baos, 100000);
			
			byte[] data = new byte[1024*16];
			int nRead;
			while ((nRead = bdis.read(data, 0, data.length)) != -1) {
			  bbaos.write(data, 0, nRead);
			}
			bbaos.flush();
			baos.flush();

			byte[] fileContent = baos.toByteArray();
			
			
			bbaos.close();
			baos.close();
			bdis.close();
			dis.close();
			
			return new String(fileContent);
		} catch (Exception e) {
		}
		return result;
		
	}

	
	
}
