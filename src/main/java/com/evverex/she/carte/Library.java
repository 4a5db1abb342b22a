/*
 * Static helpers shared across the app. They cover alert dialogs, date formatting, reading raw
 * resources, copying the bundled zip into internal storage and extracting it, and the per-install
 * id. Colour parsing, MD5, gzip and inflate, and sampled bitmap decoding are here too.
 */
package com.evverex.she.carte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Library {

	/**
	 * Shows a dialog titled with the app name; its single Ok button just dismisses it.
	 */
	public static void securedAlert(Context _context, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setTitle(_context.getString(R.string.app_name));
		alert.setMessage(message);
		alert.setPositiveButton("Ok", null);
		alert.show();
	}
	
	 /**
	  * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale.
	  */
	 public static String formatData(long time, String pattern) {
		  SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		  Date date = new Date(time);
		  return fmt.format(date);
		}

	 /**
	  * Decodes the resource bytes with the platform default charset.
	  */
	 public static String readTxtFromResources(int res, Activity _activity) {
			return new String(readbyteFromResources(res, _activity));
	}
	 
	 /**
	  * Reads a raw resource fully into memory. Returns null if the resource is missing or reading
	  * fails.
	  */
	 public static byte[] readbyteFromResources(int res, Activity _activity) {
		 byte[] tmp_buffer = new byte[10000];
			try {
				InputStream is = _activity.getResources().openRawResource(res);
				BufferedInputStream bis = new BufferedInputStream(is, 10000);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
				BufferedOutputStream bbaos = new BufferedOutputStream(baos, 10000);

								
				int read = 0;
				while ((read = bis.read(tmp_buffer))>0) {
					bbaos.write(tmp_buffer, 0, read);
				}
				
			    bbaos.flush();
			    bbaos.close();
			    baos.flush();
			    baos.close();

			    bis.close();
			    is.close();
				return baos.toByteArray();			
			} catch (Resources.NotFoundException e) {
			} catch (Exception e1) {
			}
			
			return null;
	}
	 
	 
	 /**
	  * Replaces files/bundle.zip with the bytes of the raw resource StaticVariable.bundleZip,
	  * written in private mode.
	  */
	 static public void copyToInternalMemory(Activity activity) {
			try {		
				File toDelete = new File(activity.getFilesDir() + "/bundle.zip");
				 toDelete.delete();
				 
		            FileOutputStream fmem = activity.openFileOutput("bundle.zip",Context.MODE_PRIVATE);
		            BufferedOutputStream bfmem = new BufferedOutputStream(fmem);
					byte[] zipRes = Library.readbyteFromResources(StaticVariable.bundleZip, activity);
					bfmem.write(zipRes);
					bfmem.close();
		            fmem.close();
			
			} catch (FileNotFoundException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			}
		}	 
	 
		/**
		 * Extracts every entry of the named zip from the files directory into that directory,
		 * keeping entry paths. Directory entries are created and existing files are overwritten.
		 */
		static public void unzip(Activity activity, String file) {
			File dir = activity.getFilesDir();
			try (ZipFile zipFile = new ZipFile(dir+"/"+file)) {
				Enumeration<? extends  ZipEntry> entries = zipFile.entries();
				while(entries.hasMoreElements()) 
				{
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					if(entry.isDirectory()) 
					{
						File folder = new File(dir+"/"+name+"/");
						folder.mkdirs();
						continue;
					}
					BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
					DataInputStream dis = new DataInputStream(bis);
					File outFile = new File(dir+"/"+name);
					outFile.delete();
					FileOutputStream fos = new FileOutputStream(outFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buffer = new byte[100000];
					int count;
					// read returns -1 at end of entry; a zero-length read just writes nothing.
					while ((count = dis.read(buffer)) >=0 ) {
						bos.write(buffer, 0, count);
					}
					bos.close();
					fos.close();
					dis.close();
					bis.close();
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		
		
		/**
		 * Returns the stored install id. On first use it builds one from positive random ints,
		 * concatenated as decimal until at least 36 characters, then cut to 32 digits. It persists
		 * that value, so later calls return the same string.
		 */
		public static String uniqueIdentifierForInstall() {	
				String ui = ConfigurationPreferences.getMe().getUniqueIdentifier();
				if(ui==null) {
					String result = "";
					Random random = new Random();
					while(result.length()<36) {
						int randomInt = random.nextInt();
						if(randomInt>0) {
							result = result + randomInt;
						}
					}
					result = result.substring(0, 32);
					ConfigurationPreferences.getMe().setUniqueIdentifier(result);
					ui = result;
				}
				return ui; 
		}
		
		 /**
		  * Expects fixed positions like "yyyy-MM-dd HH:mm:ss"; separator characters are not
		  * checked. The Date constructor takes years since 1900 and zero-based months, in the
		  * local time zone.
		  */
		 public static Date parseDate(String date) {

		        int year = Integer.parseInt(date.substring(0, 4));
		        int month = Integer.parseInt(date.substring(5, 7));
		        int day = Integer.parseInt(date.substring(8, 10));

		        int hour = Integer.parseInt(date.substring(11, 13));
		        int minute = Integer.parseInt(date.substring(14, 16));
		        int second = Integer.parseInt(date.substring(17, 19));

		        return new Date(year - 1900, month - 1, day, hour, minute, second);        
		    }

		 /**
		  * Strips '#' and spaces. Strings shorter than 8 characters get an FF alpha prefix, so
		  * "#336699" becomes FF336699, which is 0xFF336699. An empty result throws.
		  */
		 public static long convertColorStringToLong(String string) throws Exception {

		    	String stringR = replaceAll(string, "#", "");
		    	stringR = replaceAll(stringR, " ", "");
		    	if(stringR.length() < 8 && stringR.length()>0) {
		    		stringR = "FF" + stringR;
		    	}
		    	if(stringR.length()>0) {
		    		return Long.parseLong(stringR, 16);
		    	}
		    	throw new Exception("Errore nel leggere il colore dal json");
		    }
		 
		 /**
		  * Hex MD5 of the input's default-charset bytes; returns an empty string if MD5 is
		  * unavailable.
		  */
		 public static String md5(String input) {
		        String md5 = "";

		        try {
		            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		            digest.update(input.getBytes());
		            byte[] messageDigest = digest.digest();

		            // Create Hex String
		            StringBuffer hexString = new StringBuffer();
		            for (int i=0; i<messageDigest.length; i++)
		                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
		            md5 = hexString.toString();
		        } catch (NoSuchAlgorithmException e) {
		            e.printStackTrace();
		        }
		        return md5;
		    }
		 
		 /**
		  * Literal, non-regex replacement of every occurrence, scanning left to right; a null
		  * source yields an empty string.
		  */
		 public static String replaceAll(final String source, final String pattern, final String replacement) {

		        int patIdx = 0;

		        if (source == null)

		            return "";

		        final StringBuffer sb = new StringBuffer();

		        while (true) {

		            final int idx = source.indexOf(pattern, patIdx);

		            if (idx == -1) {

		                sb.append(source.substring(patIdx));

		                return sb.toString();

		            } else {

		                sb.append(source.substring(patIdx, idx));

		                sb.append(replacement);

		                patIdx = idx + pattern.length();

		            }

		        }

		    }
		 
			/**
			 * Gzip-compresses the bytes; returns null if compression fails.
			 */
			public static byte[] compressData(byte[] result) {
		    	 byte[] result2 = null;
		      try {
		    	  ByteArrayOutputStream out = new ByteArrayOutputStream();
			      GZIPOutputStream gzipOut = new GZIPOutputStream(out);
			      gzipOut.write(result);
			      gzipOut.flush();
			      gzipOut.close();
			      out.close();	
			      result2 = out.toByteArray();
		      } catch (Exception e) {
              
		      }
		      return result2;
		    }
			
			/**
			 * Inflates zlib-wrapped data, 1000 bytes at a time, and returns the inflated bytes.
			 */
			public static byte[] decompressData(byte[] data) {			
				Inflater decompresser = new Inflater(false);
		        decompresser.setInput(data, 0, data.length);
		        byte[] result = new byte[1000];
		        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		        int resultLength = 0;
		        try {
					while ((resultLength = decompresser.inflate(result)) > 0)
						inflated.write(result, 0, resultLength);
				} catch (DataFormatException e) {
				}
		        decompresser.end();	 
		        return inflated.toByteArray();
			}

			/**
			 * First decodes only the bounds, then halves while both halved dimensions stay at
			 * least the maximum. Example: 4000x3000 with max 1000x1000 halves once to 2000x1500;
			 * the next halving would give a height of 750, so the scale is 2. Images already
			 * within either limit are decoded at scale 1.
			 */
			public static Bitmap createScaledBitmap(File f, int maxWidth, int maxHeight) {
		        //decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        
		        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		        
		        //Find the correct scale value. It should be the power of 2
		        int width_tmp = o.outWidth, height_tmp = o.outHeight;
		        int scale=1;
		        if(width_tmp <= maxWidth || height_tmp <= maxHeight) {
		        } else {
		            while(true){
		                if(width_tmp/2<maxWidth || height_tmp/2<maxHeight)
		                    break;
		                width_tmp/=2;
		                height_tmp/=2;
		                scale*=2;
		            }       	
		        }
		        
		        
		        //decode with inSampleSize
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize=scale;
		        return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
		        
		    }
	 
			/**
			 * Converts a density-independent value to pixels as value*densityDpi/160, rounded; 50
			 * at 240 dpi gives 75.
			 */
			public static int  getDPI(double scale, Activity _context) {
		        double height = scale;
		        DisplayMetrics metrics = new DisplayMetrics();
		        _context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        double dpiS = metrics.densityDpi;
		        double dpiC = 160;	// Questo dice quanti dpi si occupa quando densityDpi = 160
		        height = (height*dpiS)/dpiC;
		        height = Math.round(height);
		        
		        return (int) height;
			}
			
			/** Formats the date with the device's date and time formats, separated by a space */
			public static String convertRawDateToReadableDate(Date date, Context context) {
				String result = "";
				
				try {
					java.text.DateFormat dateFormat = android.text.format.DateFormat
							.getDateFormat(context);
					java.text.DateFormat timeFormat = android.text.format.DateFormat
							.getTimeFormat(context);
					result = dateFormat.format(date) + " " + timeFormat.format(date);
				} catch (Exception e) {
					
				}				
				// Returns an empty string if formatting throws.
				return result;
			}
}
