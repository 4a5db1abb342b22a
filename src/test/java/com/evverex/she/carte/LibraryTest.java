package com.evverex.she.carte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evverex.she.scl.scl.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Test
	public void datesColoursTextAndMd5() throws Exception {
		Date christmas = Library.parseDate("2024-12-24 18:30:05");
		assertEquals("2024-12-24 18:30:05", Library.formatData(christmas.getTime(), "yyyy-MM-dd HH:mm:ss"));
		assertTrue(Library.convertRawDateToReadableDate(christmas, Robolectric.buildActivity(Activity.class).get()).contains("24"));
		assertEquals(0xFF336699L, Library.convertColorStringToLong("#33 66 99"));
		assertEquals(0x80FFFFFFL, Library.convertColorStringToLong("80FFFFFF"));
		try {
			Library.convertColorStringToLong("#");
			fail();
		} catch (Exception expected) {
		}
		assertEquals("a--b--c", Library.replaceAll("a.b.c", ".", "--"));
		assertEquals("", Library.replaceAll(null, ".", "--"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Library.md5("a"));
	}

	@Test
	public void gzipAndInflate() throws Exception {
		byte[] gzipped = Library.compressData("hello letters".getBytes());
		assertArrayEquals("hello letters".getBytes(), new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes());

		StringBuilder reply = new StringBuilder();
		for (int line = 0; reply.length() <= 3000; line++)
			reply.append("line ").append(line).append('\n');
		for (String text : new String[] { "hello", reply.toString() }) {
			Deflater deflater = new Deflater();
			deflater.setInput(text.getBytes());
			deflater.finish();
			byte[] deflated = new byte[4000];
			int length = deflater.deflate(deflated);
			assertArrayEquals(text.getBytes(), Library.decompressData(java.util.Arrays.copyOf(deflated, length)));
		}
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void bitmapsDpiRawResourcesAndInstallId() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 80x120, sampled down while both halves stay within 20x20: a quarter
		Bitmap scaled = Library.createScaledBitmap(new File("src/main/bundle/background.png"), 20, 20);
		assertEquals(20, scaled.getWidth());
		assertEquals(30, scaled.getHeight());
		assertEquals(75, Library.getDPI(50, activity));

		assertTrue(Library.readTxtFromResources(R.raw.startup, activity).startsWith("RIFF"));
		assertEquals('P', Library.readbyteFromResources(R.raw.bundle, activity)[0]);
		assertNull(Library.readbyteFromResources(0x7f04ffff, activity));

		StaticVariable.configuration = null;
		new ConfigurationPreferences(activity);
		String id = Library.uniqueIdentifierForInstall();
		assertTrue(id.matches("[0-9]{32}"));
		StaticVariable.configuration = null;
		new ConfigurationPreferences(activity);
		assertEquals(id, Library.uniqueIdentifierForInstall());
	}

	@Test
	public void flashAccessFiles() throws Exception {
		File dir = Robolectric.buildActivity(Activity.class).get().getApplicationContext().getCacheDir();
		String text = new String(new char[2500]).replace('\0', 'x') + "end";
		FlashAccess.txtSaver(text, dir + "/a.txt");
		assertEquals(text, FlashAccess.txtLoader(dir + "/a.txt"));
		FlashAccess.txtSaver("", dir + "/empty.txt");
		assertNull(FlashAccess.txtLoader(dir + "/empty.txt"));
		assertNull(FlashAccess.txtLoader(dir + "/none.txt"));
		assertNull(FlashAccess.byteLoader(dir + "/none.txt"));

		assertTrue(FlashAccess.copyFile(dir + "/a.txt", dir + "/b.txt"));
		assertArrayEquals(FlashAccess.byteLoader(dir + "/a.txt"), FlashAccess.byteLoader(dir + "/b.txt"));
		assertFalse(FlashAccess.copyFile(dir + "/none.txt", dir + "/c.txt"));

		new File(dir, "cache/inner").mkdirs();
		FlashAccess.txtSaver("x", dir + "/cache/inner/f.txt");
		FlashAccess.emptyCache(dir + "/cache/");
		assertFalse(new File(dir, "cache").exists());
	}
}
