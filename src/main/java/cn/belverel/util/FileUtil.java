/*
 * Loads a whole file into a byte array sized up front from the file's length.
 */
package cn.belverel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Reads the whole file. Returns null for a null name, a missing file or a read error.
	 */
	public static byte[] getFileData(String fileName) {
		if (fileName == null) {
			return null;
		}
		File file = new File(fileName);
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream fis = new FileInputStream(file);
			int off = 0;
			// read may return fewer bytes than asked, so the loop repeats until the array is full
			// or the stream ends.
			for (int n; off < data.length && (n = fis.read(data, off, data.length - off)) > 0;) {
				off += n;
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
}
