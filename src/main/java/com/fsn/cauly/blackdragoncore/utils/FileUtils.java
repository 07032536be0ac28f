/*
 * Small file helpers that create directory trees, test existence, cut a path at its last slash,
 * and read a whole file as UTF-8 text, returning null on any failure.
 */
package com.fsn.cauly.blackdragoncore.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	public static boolean createDirectories(String path) {
		try {
			File dir = new File(path);
			// mkdirs' result is ignored, so true only means no exception was thrown.
			dir.mkdirs();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}

	public static String getParentPath(String path) {
		int pos = path.lastIndexOf('/');
		// No slash gives ""; "a/b/c" gives "a/b" and "/x" gives "".
		if (pos == -1) {
			return "";
		} else {
			return path.substring(0, pos);
		}
	}

	public static String readFile(File rfile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(rfile);
			byte[] cbuf = new byte[(int) rfile.length()];
			fis.read(cbuf);
			fis.close();
			return new String(cbuf, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
	}

	public static String readFileAtPath(String path) {
		File f = new File(path);
		return readFile(f);
	}
}
