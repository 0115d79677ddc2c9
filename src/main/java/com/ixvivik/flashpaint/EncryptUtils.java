/*
 * Computes hex digests: MD5 and SHA-1 of a string's bytes, and MD5 of a file's contents read in 1
 * KB chunks. For strings, the text goes to bytes, then to a digest, then through toHexString,
 * which yields uppercase. encryptMD5 then lowercases the result while encryptSHA1 keeps it, so the
 * two outputs differ in case.
 */
package com.ixvivik.flashpaint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：使用MD5、SHA-1算法对字符串或文件计算摘要
 */
public class EncryptUtils {

	/**
	 * 返回字符串的MD5摘要（小写），返回字符串长度为32位
	 * 
	 * @param string
	 * @return
	 * */
	public final static String encryptMD5(String string) {
		try {
			// A null input is hashed as the empty string, and a missing algorithm is rethrown
			// unchecked.
			return encrypt(string == null ? "" : string, "MD5").toLowerCase();  // toMD5
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 返回字符串的SHA-1摘要（大写）
	 * @param string
	 * @return
	 * */
	public final static String encryptSHA1(String string) {
		try {
			return encrypt(string == null ? "" : string, "SHA-1"); // toSHA1
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private final static String encrypt(String string, String alg) throws NoSuchAlgorithmException {
		// getBytes uses the platform's default charset, so non-ASCII text hashes as encoded in
		// that charset.
		return toHexString(encrypt(string.getBytes(), alg));
	}

	private final static byte[] encrypt(byte[] bytes, String alg) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(alg);
		md.reset();
		md.update(bytes);
		return md.digest();
	}

	private final static String toHexString(byte[] b) {
		StringBuffer buf = new StringBuffer(b.length << 1);
		for (int i = 0; i < b.length; ++i) {
			// Masking with 0xFF turns negative bytes into 128 to 255, and a single digit gets a
			// leading 0 (0x0A gives 0a), so each byte yields exactly two characters.
			String s = Integer.toHexString(0xFF & b[i]);
			buf.append(s.length() == 1 ? ('0' + s) : s);
		}
		return buf.toString().toUpperCase();
	}

	// 计算文件（例如视频）的md5，输出小写十六进制字符串，失败返回null
	public static String md5ForFile(File file) {
		InputStream in = null;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);

			DigestInputStream dis = new DigestInputStream(in, digest);
			byte[] buffer = new byte[1024];

			// Reading through DigestInputStream feeds every byte to the digest; the empty loop
			// only drains the stream until read returns -1.
			while (dis.read(buffer) > 0)
				;

			digest = dis.getMessageDigest();

			byte[] result = digest.digest();

			StringBuilder sb = new StringBuilder(result.length * 2);
			for (byte b : result) {
				int v = b & 0xFF;
				if (v < 16) sb.append("0");
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Any failure, including a missing file, is logged and leads to the null return; the
			// stream is closed here either way.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
