/*
 * Static helpers for local file work: saving and loading whole text files, reading a file into a
 * byte array, deleting a directory tree, and copying a file. Errors are swallowed: the loaders
 * return null, copyFile returns false, and txtSaver does nothing.
 */
package com.evverex.she.carte;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FlashAccess {

	public static void txtSaver(String txt,String filename){
		// The file is overwritten, not appended to; a null txt writes nothing and leaves any
		// existing file as it was.
		if (txt != null){
			File file = new File(filename);
			try (FileWriter writer = new FileWriter(file, false)) {
				BufferedWriter out = new BufferedWriter(writer);
				out.write(txt);
				out.close();
			}
			catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	/**
	 * Returns null for a missing file, a read error, or an empty file, since receivedData stays
	 * null when the first read ends the stream; the default charset is used.
	 */
	public static String txtLoader(String fileName){
		String received_result = null;
		File file = new File(fileName);
		try (FileReader reader = new FileReader(file))
		{
			BufferedReader in = new BufferedReader(reader);
			char[] tmp_buffer = new char[1000];
			int count = -1;

			char[] receivedData = null;
			int receivedLength=0;
			while ((count = in.read(tmp_buffer)) > 0){
				// Grows the array the same way rpc does: reads of 1000 then 200 chars give arrays
				// of 1000 then 1200.
				char[] newBuffer = new char[receivedLength + count];
				if (receivedLength == 0)
					System.arraycopy(tmp_buffer, 0, newBuffer, 0, count);
				else {
					System.arraycopy(receivedData, 0, newBuffer, 0, receivedLength);
					System.arraycopy(tmp_buffer, 0, newBuffer, receivedLength, count);
				}
				receivedData = newBuffer;
				receivedLength = receivedData.length;
			}
			in.close();
			if (receivedData == null) 
				return null;
			
			return new String(receivedData);
			
		}catch (IOException e){
		}
		return received_result;
	}
	
	/**
	 * Returns null if the file cannot be opened or read; an empty file gives an empty array.
	 */
	public static byte[] byteLoader(String fileName){
		byte[] datiBuffer = null;
		try (FileInputStream fis = new FileInputStream(fileName)) {
			BufferedInputStream inp = new BufferedInputStream(fis);  //ho un buffer di input, quindi aumento l'efficienza
			ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
			byte[] buf = new byte[10000];
			int count= -1;
			while ( (count = inp.read(buf)) > 0){
				baos.write(buf, 0, count);
			}
			baos.flush();
			datiBuffer = baos.toByteArray();
			baos.close();
			inp.close();
			fis.close();
		}catch (IOException e){}
		return datiBuffer;
	}
	
	/**
	 * path must end with "/" because child paths are built by plain concatenation, for example
	 * "cache/" plus "a.png". Children are deleted first, since File.delete cannot remove a
	 * non-empty directory; a plain file at path is deleted too.
	 */
	public static void emptyCache(String path){
		File dir = new File(path);
		if(dir.isDirectory()){
			String[] list = dir.list();
			for(int i=0;i<list.length;i++){
				File file = new File(path+list[i]);
				if(file.isDirectory()){
					emptyCache(path+list[i]+"/");
				}else{
					file.delete();
				}
			}
		}
		if (dir.exists())
			dir.delete();
	}
	
	/**
	 * The destination is deleted before the source is opened, so a missing source returns false
	 * with the old destination already gone; true means the whole copy finished.
	 */
	public static boolean copyFile(String src, String dst){
		boolean result = false;

		File srcF = new File(src);
		File dstF = new File(dst);
		if (dstF.exists())
			dstF.delete();
		try (FileInputStream inp = new FileInputStream(srcF);
			FileOutputStream out = new FileOutputStream(dstF)) {
			BufferedInputStream inpBuf = new BufferedInputStream(inp,100000);
			BufferedOutputStream outBuf = new BufferedOutputStream(out,100000);
			byte[] buffer = new byte[100000];
			int length;
			while ((length = inpBuf.read(buffer)) > 0){
				outBuf.write(buffer, 0, length);
			}
			outBuf.flush(); out.flush();
			outBuf.close(); out.close();
			inpBuf.close(); inp.close();
			result = true;
		}catch (Exception e){
		}
		return result;
	}
	
}
