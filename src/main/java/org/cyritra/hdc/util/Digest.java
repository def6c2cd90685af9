/*
 * Hashes the UTF-8 bytes of a string with the named MessageDigest algorithm and returns lower-case
 * hex; an unknown algorithm name is rethrown as IllegalArgumentException.
 */
package org.cyritra.hdc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

	/**
	 * Lower-case hex digest of the UTF-8 text.
	 */
	public static String hash(String algorithm, String content) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm)
					.digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0..255, so byte -1 prints as ff, and %02x pads 10 to 0a,
				// so every byte becomes exactly two hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
