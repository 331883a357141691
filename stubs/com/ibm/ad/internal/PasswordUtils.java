/*
 * Stand-in for the maker's password library, whose cipher is not to be had: it reads the stored
 * value as the Base64 of the UTF-8 password. Not a cipher.
 */
package com.ibm.ad.internal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PasswordUtils {

	private PasswordUtils() {
	}

	public static String decrypt(String stored) {
		return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
	}
}
