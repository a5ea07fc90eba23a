/*
 * Streams a file through MD5 in 8 KB chunks and returns the 32-character lowercase hex digest.
 */
package com.valvorio.lanzhouhuaxiahospital.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5校验
 */
public class ParseApkMd5 {
	/**
	 * 文件的MD5，小写十六进制
	 */
	public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[1024 * 8];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Only len bytes are fed, because the last read may fill the buffer only partly.
				digest.update(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps leading zeros, so byte 0x0a becomes "0a" and the result always has two
			// characters per byte.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
