/*
 * Reads and writes whole UTF-8 text files under "wfp/<dir>" on external storage. Both calls go
 * through file(), which creates the folder first, so a write never fails for a missing folder.
 */
package com.jalridor.wfp.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small text files kept under the app's storage, one folder a kind ("mobile", "email", "other").
 */
public class FileUtils {

	private static File file(String dir, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), "wfp/" + dir);
		// Runs on every read or write; for a folder that already exists it does nothing.
		folder.mkdirs();
		return new File(folder, fileName);
	}

	public static String readFromLocal(String dir, String fileName) throws IOException {
		File f = file(dir, fileName);
		if (!f.exists()) {
			return null;
		}
		// The buffer is sized from the file length, so the whole file is read into memory at once.
		FileInputStream in = new FileInputStream(f);
		try {
			byte[] data = new byte[(int) f.length()];
			int n = 0;
			// A single read may return fewer bytes than asked, so the loop repeats until the
			// buffer is full.
			while (n < data.length) {
				n += in.read(data, n, data.length - n);
			}
			return new String(data, "UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeToLocal(String dir, String fileName, String text) throws IOException {
		// Opening the file this way replaces any earlier content rather than appending to it.
		FileOutputStream out = new FileOutputStream(file(dir, fileName));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
