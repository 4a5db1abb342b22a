/*
 * Talks to remote servers over HttpURLConnection. generateJson builds a JSON description of the
 * device and app, keeps it in requestString, and hands it to rpc. rpc compresses the body with
 * Library.compressData, posts it, and returns the reply as text, decompressed when the server
 * reports deflate encoding. getAndSave streams a URL or gallery content URI into a file, and get
 * reads a URL into a String. Failures are swallowed and come back as null; the two fetch methods
 * also log them and read the error stream through handleError. _activity must be set before
 * generateJson runs, because the screen size is read through it.
 */
package com.evverex.she.carte;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader {

	/**
	 * Shared static context; generateJson uses it with no null check, so if it is null the
	 * exception makes generateJson return null.
	 */
	public static Activity _activity;
	public static String	_uid;
	/**
	 * Holds the last request built by generateJson and is overwritten on each call, even when rpc
	 * then fails.
	 */
	public static String requestString;

	public static String generateJson (String server,String app) {
		String result = null;
		try {
			//prepariamo il json
			JSONObject params = new JSONObject();
			Date now = new Date(); //prendo data e ora corrente
			// nextInt(9) gives 0 to 8, so the label is "s0" to "s8". The seed is the current time
			// in milliseconds, so calls made in the same millisecond get the same label.
			int _server = new Random(now.getTime()).nextInt(9); 
			params.put("sv", "s"+_server);
			params.put("buy", new JSONArray());

			params.put("app", app);
			JSONObject screen = new JSONObject();
			Display display = ((WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screen.put("scale", "1");
			// Width and height go out as strings such as "1080", not as JSON numbers.
			screen.put("width", ""+display.getWidth() );
			screen.put("height", ""+display.getHeight());
			params.put("screen", screen);
			params.put("xs", "1");
			params.put("v", "1");
			params.put("mo", Build.MODEL);
			params.put("so", Build.VERSION.RELEASE);
			params.put("default", "1");
			params.put("av", "1");
			params.put("dba", "");
			params.put("uid", Library.uniqueIdentifierForInstall());

			JSONArray vars = new JSONArray();
			params.put("ll", "en");
			params.put("local_id", vars);

			params.put("tabs", "");
			JSONArray msgs = new JSONArray();

			params.put("msgs", msgs);

			requestString = params.toString();
			// The result is null both when building the JSON throws and when rpc itself returns
			// null.
			result = rpc(server, requestString);
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public static String rpc(String address, String send_string){
		// getBytes uses the platform default charset, and so do the String conversions of the
		// reply.
		byte[] sendBuffer = send_string.getBytes();
		sendBuffer=Library.compressData(sendBuffer); 
		String received_result = null;
		try 
		{
			URL url = new URL(address);
			HttpURLConnection uc = (HttpURLConnection)url.openConnection();
			uc.setDoOutput(true);
			uc.setDoInput(true);
			// Asks for a deflate-encoded reply; the encoding check after reading decides whether
			// to decompress.
			uc.addRequestProperty("Accept-Encoding", "deflate");
			uc.setConnectTimeout(15000);
			uc.setRequestProperty( "Content-Type", "application/json" );
			// The body must be written before getInputStream, which sends the request and waits
			// for the response; setDoOutput(true) makes this a POST.
			OutputStream out = uc.getOutputStream();
			out.write(sendBuffer);
			InputStream im = uc.getInputStream();
			String encoding = uc.getContentEncoding();
			byte[] tmp_buffer = new byte[100000];
			int count = -1;

			byte[] receivedData = null;
			int receivedLength=0;
			// Each chunk allocates a new array and copies old and new bytes into it; reads of
			// 100000 then 500 bytes give arrays of 100000 then 100500. If the first read ends the
			// stream, receivedData stays null, the String constructor throws, and rpc returns
			// null.
			while ((count = im.read(tmp_buffer)) > 0){
				byte[] newBuffer = new byte[receivedLength + count];
				if (receivedLength == 0)
					System.arraycopy(tmp_buffer, 0, newBuffer, 0, count);
				else {
					System.arraycopy(receivedData, 0, newBuffer, 0, receivedLength);
					System.arraycopy(tmp_buffer, 0, newBuffer, receivedLength, count);
				}
				receivedData = newBuffer;
				receivedLength = receivedData.length;
			}
			if (encoding == null){
				received_result = new String(receivedData);
			}else{
				// Only an exact "deflate" encoding triggers decompression; any other or missing
				// encoding is decoded as received.
				if ((encoding.compareTo("deflate"))==0)
					received_result = new String(Library.decompressData(receivedData));
				else
					received_result = new String(receivedData);
			}
			im.close();
			out.close();

		}catch (Exception e){
			// Any failure, including a connect timeout after 15000 ms, yields null.
			received_result = null;
		}
		return received_result;
	}

	//Metodo statico che scarica su File
	public static JSONObject getAndSave(String url, String destination){
		// With no activity, a gallery content URI throws inside the overload below and the result
		// is null.
		return getAndSave(url, destination, null);	
	}
	public static JSONObject getAndSave(String url, String destination, Activity act){
		// Success returns this empty object; only null signals failure.
		JSONObject result = new JSONObject();
		HttpURLConnection uc = null;
		InputStream im = null;
		FileOutputStream f  = null;
		BufferedOutputStream bos = null;
		try 
		{
			// Gallery content URIs are opened through the activity's ContentResolver; any other
			// URL must open as an HttpURLConnection, or the cast throws and null is returned.
			if (url.toString().startsWith("content://com.google.android.gallery3d")) 
				im = act.getContentResolver().openInputStream(Uri.parse(url));
			else{
				URL urlC = new URL(url);
				uc = (HttpURLConnection)urlC.openConnection();

				uc.setDoInput(true);
				im = uc.getInputStream();
			}
			File f_dest = new File(destination);
			// An existing destination is removed first so that createNewFile can succeed; if
			// creation still fails, the thrown exception makes the method return null.
			if ((f_dest.exists()))
				f_dest.delete();
			if (!f_dest.createNewFile())
				throw new Exception("Errore nella creazione del file");
			f = new FileOutputStream(destination);
			bos = new BufferedOutputStream(f,100000);

			byte[] tmp_buffer = new byte[10000];
			int count = -1;

			// Copies in 10000-byte chunks and yields between them so other threads can run during
			// long transfers.
			while ((count = im.read(tmp_buffer)) > 0){
				bos.write(tmp_buffer, 0, count);
				Thread.yield();
			}
			bos.flush();
			bos.close();
			f.flush();
			f.close();
			im.close();

		}catch (FileNotFoundException e){
			Log.e("DataManager","FileNotFoundException"+e.getMessage());
			handleError(uc);
			result = null;
		}catch (Exception e){
			Log.e("DataManager","Exception"+e.getMessage());
			handleError(uc);
			result = null;
		}catch (OutOfMemoryError e){
			Log.e("DataManager","OutOfMemoryError"+e.getMessage());
			handleError(uc);
			result = null;
		}
		return result;
	}

	/**
	 * Unlike rpc, this loop stops only at -1, so an empty body returns "" rather than null.
	 */
	public static String get(String url){
		InputStream im = null;
		BufferedInputStream imB = null;
		String received_result = null;
		HttpURLConnection uc = null;
		try 
		{
			URL urlC = new URL(url);
			uc = (HttpURLConnection)urlC.openConnection();
			uc.setDoInput(true);
			im = uc.getInputStream();

			imB = new BufferedInputStream(im, 10000);

			ByteArrayOutputStream byteAOS = new ByteArrayOutputStream(100000);
			BufferedOutputStream byteAOSB = new BufferedOutputStream(byteAOS,100000);

			int nRead;
			byte[] data = new byte[16384];
			while ((nRead = imB.read(data, 0, data.length)) != -1) {
				byteAOSB.write(data, 0, nRead);
			}
			byteAOSB.flush(); byteAOS.flush();
			byte[] receivedData = byteAOS.toByteArray();
			byteAOSB.close(); byteAOS.close();
			imB.close(); im.close();
			return new String(receivedData);
		}catch (FileNotFoundException e){
			Log.e("DataManager","FileNotFoundException"+e.getMessage());
			handleError(uc);
			received_result = null;
		}catch (Exception e){
			Log.e("DataManager","Exception"+e.getMessage());
			handleError(uc);
			received_result = null;
		}catch (OutOfMemoryError e){
			Log.e("DataManager","OutOfMemoryError"+e.getMessage());
			handleError(uc);
			received_result = null;
		}
		return received_result;
	}

	/**
	 * Takes a single read of at most 1024 bytes and builds the string from the whole buffer, so a
	 * shorter body leaves trailing zero characters. A null connection (the content-URI case) or a
	 * missing error stream throws inside and yields null.
	 */
	private static String handleError(URLConnection connection){
		String errorS = null;
		try{
			byte[] errorBuffer = new byte[1024];
			InputStream error = ((HttpURLConnection)connection).getErrorStream();
			error.read(errorBuffer);
			errorS = new String(errorBuffer);
		}catch (Exception e){}
		return errorS;
	}

}
