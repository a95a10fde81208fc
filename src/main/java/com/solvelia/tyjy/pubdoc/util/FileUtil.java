package com.solvelia.tyjy.pubdoc.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers over local paths. A Uri given here names a local file by its path.
 */
public class FileUtil {

	/** Creates the file when it does not exist yet; its folder must exist. */
	public static File createFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/** Creates the folder and any missing parent folders. */
	public static void createFileFolder(String path) {
		new File(path).mkdirs();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static byte[] getByteFromUri(Uri uri) throws IOException {
		InputStream in = new FileInputStream(uri.getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		return out.toByteArray();
	}

	/** Writes data to the file uri names and returns that file as a file:// uri. */
	public static Uri writeByte(Uri uri, byte[] data) throws IOException {
		File file = new File(uri.getPath());
		OutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return Uri.fromFile(file);
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
