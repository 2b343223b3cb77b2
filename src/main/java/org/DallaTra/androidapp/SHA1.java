/*
 * Static helpers: the SHA-1 digest of a UTF-8 string as 40 lower-case hex digits, and a
 * pass-through to UserInfo's URL encoder.
 */
package org.DallaTra.androidapp;

import java.security.MessageDigest;

/**
 * The password as sent to the server (its SHA-1 digest in lower-case hex, which needs no
 * further encoding) and the encoding of names put into query strings.
 */
public class SHA1 {

	public static String getHexDigest(String pwd) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] byteData = md.digest(pwd.getBytes("UTF-8"));
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits before the first is dropped, which keeps
				// leading zeros: byte 0x0A gives 266, "10a", then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	public static String urlencode(String s) {
		return UserInfo.urlencode(s);
	}
}
