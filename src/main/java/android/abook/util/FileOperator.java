/*
 * Reads and writes files under a bookbar folder on external storage, and supplies helpers for free
 * space, MD5 sums and bitmap I/O. write appends text to a file in that folder and creates the
 * folder on first use; writeBinFile overwrites a file at the root path plus the given name with
 * raw bytes. Both first check that external storage is mounted, and both report failure by
 * returning false instead of throwing. syncObj serialises folder creation and text appends across
 * threads; the other methods take no lock. L uses write to flush its log buffer.
 */
package android.abook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 简易文件存取工具类
 * 
 */
public final class FileOperator {

	private FileOperator() {
	}

	public static final boolean write(String fileName, String fileData) {
		if (!AndroidUtil.isSdCardReady()) {
			return false;
		}
		// getRoot ends with a slash, which File normalises away, so getPath() below has no
		// trailing slash and the name is joined with an explicit one.
		File fetionDir = new File(getRoot());
		try {
			if (!fetionDir.exists()) {
				synchronized (syncObj) {
					// mkdir creates only the bookbar level itself, not any missing parents.
					if (!fetionDir.mkdir()) {
						return false;
					}
				}
			} else if (!fetionDir.isDirectory()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			synchronized (syncObj) {
				// The true flag opens the file in append mode, so repeated calls add to its end;
				// the whole open, write and close runs under syncObj so concurrent appends do not
				// interleave.
				fw = new FileWriter(fetionDir.getPath() + "/" + fileName, true);
				pw = new PrintWriter(fw);
				pw.print(fileData);
				pw.flush();
				pw.close();
				fw.close();
			}
			return true;
		} catch (Exception e) {
			L.d(e.getMessage(), e);
		} finally {
			// These closes matter when an exception skipped the ones above; a second close after
			// success has no effect, and any close error is ignored.
			if (pw != null) {
				try {
					pw.close();
				} catch (Exception e) {
				}
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static final boolean writeBinFile(String fileName, byte[] fileData) {
		String path = Environment.getExternalStorageState();
		if (!path.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		// Plain concatenation onto the root path; the bookbar folder is not created here, so if it
		// is missing the open fails and false is returned.
		fileName = getRoot() + fileName;

		DataOutputStream writer = null;
		try {
			writer = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(fileName)));
			writer.write(fileData);
			writer.close();

		} catch (Exception e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * 获取文件存储根路径
	 * 
	 * @return the bookbar directory on the external storage
	 */
	public static String getRoot() {
		File sd = Environment.getExternalStorageDirectory();
		return sd.getPath() + "/bookbar/";
	}
	

	/**
	 * Returns null when the file does not exist or cannot be decoded, as decodeFile also returns
	 * null for data it cannot read.
	 */
	public static Bitmap read(String path) {
		Bitmap bitmap = null;

		File file = new File(path);
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception ex) {

			}
		}
		return bitmap;
	}
	// -----------------------------------------------------------------------
	/** An Object to synchronized current object when reading or writing data */
	static private Object syncObj = new Object();
	

	/**
	 * get SDCard free size
	 * 
	 * @return units is bytes( 1Kb = 1024 bytes)
	 */
	public static long getSDCardFreeSize() {
		// Returns 0 when storage is not mounted; otherwise free bytes are available blocks times
		// block size, both held as long, e.g. 250000 blocks of 4096 bytes gives 1024000000.
		if (!AndroidUtil.isSdCardReady()) {
			return 0;
		}
		File sd = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sd.getPath());
		long blocSize = statFs.getBlockSize();
		long availaBlock = statFs.getAvailableBlocks();
		long availableSpare = availaBlock * blocSize;
		return availableSpare;
	}

	/**
	 * Returns null for anything that is not a regular file; the content is fed to the digest in
	 * 1024-byte chunks, and any failure, including a missing MD5 algorithm, returns null.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			L.d(e.getMessage(), e);
			return null;
		}
		// The digest is read as a positive BigInteger and printed in base 16, so leading zeros are
		// dropped and the result can be shorter than 32 hex digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return bigInt.toString(16);
	}

	/**
	 * Maps each file path to its MD5; with listChild true, subfolders are walked recursively and
	 * merged into one flat map, and with it false a subfolder goes to getFileMD5, which gives
	 * null, so it is left out.
	 */
	public static Map<String, String> getDirMD5(File file, boolean listChild) {
		if (!file.isDirectory()) {
			return null;
		}
		Map<String, String> md5s = new HashMap<String, String>();
		File f[] = file.listFiles();
		for (int i = 0; i < f.length; i++) {
			File file2 = f[i];
			if (file2.isDirectory() && listChild) {
				md5s.putAll(FileOperator.getDirMD5(file2, listChild));
			} else {
				String md5 = FileOperator.getFileMD5(file2);
				if (md5 != null) {
					md5s.put(file2.getPath(), md5);
				}
			}
		}
		return md5s;
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null)
			return;
		File file = new File(path);
		if (!file.exists()) {
			// Parent folders are created only when the target is missing; the bitmap is then
			// written as PNG, which ignores the quality value of 100, replacing any existing file,
			// and errors are logged as warnings.
			file.getParentFile().mkdirs();
		}
		OutputStream os;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			L.w(e.getMessage());
		} catch (IOException e) {
			L.w(e.getMessage());
		}
	}
}
