/*
 * Produces uppercase hexadecimal MD5 digests. md5Utf8 hashes UTF-8 bytes with a fresh
 * MessageDigest each call, while md5 and md5Hex share one static digester under the class lock and
 * md5 uses default-charset bytes, so the two can differ for non-ASCII text.
 */
package com.mirafen.angel.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Shared by md5Hex, which is synchronized so that one call's bytes never mix with another's;
	 * stays null if MD5 is unavailable.
	 */
	private static MessageDigest digester = null;
	static {
		try {
			digester = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static String md5Utf8(String s2Signe) {
		// On any failure, including a null input, the input itself is returned instead of a hash.
		String md5sign = s2Signe;
		try {
			MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md5sign = toHex(md.digest(s2Signe.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5sign;
	}

	public static String byteToHex(byte b) {

		// For b = -1 (0xFF), masking gives 0xF0 >> 4 = 15 and 0xF = 15, so "FF"; 0x3A gives "3A".
		return "" + HEX_DIGITS[(b & 0xf0) >> 4] + HEX_DIGITS[b & 0xf];
	}

	public static String toHex(byte[] bytes)

	{

		return toHexRange(bytes, 0, bytes.length);

	}

	public static String toHexRange(byte[] bytes, int offset, int len)

	{

		StringBuilder sb = new StringBuilder();

		for (int i = offset; i < offset + len; i++)

		{

			sb.append(byteToHex(bytes[i]));

		}

		return sb.toString();

	}

	static public String md5(String s) {

		return md5Hex(s.getBytes());

	}

	public static synchronized String md5Hex(byte[] bytes)

	{
		digester.update(bytes);

		// digest() resets the shared digester, so the next call starts from an empty state.
		return toHex(digester.digest());

	}
}
