/*
 * Tests HttpDownloader and Downloader against an in-process HTTP server on loopback. The server
 * answers /picture.png with the single byte "a" as image/png, and any other path with 404 and no
 * body. Each downloader must save the body to a file and return it as text, and return null on a
 * 404 or when nothing answers.
 */
package com.evverex.she.carte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private static final byte[] PICTURE = "a".getBytes();
	private HttpServer server;
	private String base;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose; the port actually bound is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/picture.png");
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			// Length -1 sends the 404 with no body at all.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? PICTURE.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (found)
				out.write(PICTURE);
			// Closing the body ends the exchange on both paths.
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Only used for its files directory and content resolver.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void httpDownloaderSavesWithContentTypeAndMd5AndGets() throws Exception {
		String path = activity.getFilesDir() + "/picture.png";
		JSONObject saved = HttpDownloader.getAndSave(base + "/picture.png", path, "picture.png");
		assertEquals("image/png", saved.getString("contentType"));
		// The hex MD5 of the one-byte body.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", saved.getString("md5"));
		assertArrayEquals(PICTURE, FlashAccess.byteLoader(path));
		assertEquals("a", HttpDownloader.get(base + "/picture.png"));
		assertNull(HttpDownloader.getAndSave(base + "/missing", path, "missing"));
		// Port 1 on loopback is expected to refuse the connection, so get returns null instead of
		// throwing.
		assertNull(HttpDownloader.get("http://127.0.0.1:1/picture.png"));
	}

	@Test
	public void downloaderSavesFromAUrlOrAGalleryUriAndGets() throws Exception {
		File dest = new File(activity.getFilesDir(), "copy.png");
		assertTrue(Downloader.getAndSave(base + "/picture.png", dest.getPath()) != null);
		assertArrayEquals(PICTURE, FlashAccess.byteLoader(dest.getPath()));
		assertNull(Downloader.getAndSave(base + "/missing", dest.getPath()));

		// Served by the shadow content resolver; the overload that takes a context reads it from
		// there rather than over HTTP.
		Uri gallery = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/1");
		shadowOf(activity.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream("gallery".getBytes()));
		assertTrue(Downloader.getAndSave(gallery.toString(), dest.getPath(), activity) != null);
		assertEquals("gallery", FlashAccess.txtLoader(dest.getPath()));

		assertEquals("a", Downloader.get(base + "/picture.png"));
		assertNull(Downloader.get("http://127.0.0.1:1/picture.png"));
	}
}
