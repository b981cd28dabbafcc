/*
 * Stand-in for HMAC of the native crypto library com.ibm.j9.bluez.crypto, which cannot be had
 * here. The MAC itself is the JDK's "SunJCE" HmacMD5 or HmacSHA1.
 */
package com.ibm.j9.bluez.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HMAC {

	/**
	 * Algorithm 2 is MD5 and 3 is SHA-1. The handle argument is not used: a new handle is
	 * returned each time.
	 */
	public static CL3 hmacInit(CL3 handle, int algorithm, byte[] key, int off, int len) {
		String name = algorithm == 2 ? "HmacMD5" : algorithm == 3 ? "HmacSHA1" : null;
		if (name == null) throw new IllegalArgumentException(String.valueOf(algorithm));
		try {
			CL3 result = new CL3();
			result.mac = Mac.getInstance(name, "SunJCE");
			result.mac.init(new SecretKeySpec(key, off, len, name));
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Absorbs the data and writes the MAC of all data so far at resultOff; the handle keeps its
	 * state, so later calls go on from here.
	 */
	public static void hmac(CL3 handle, byte[] data, int off, int len, byte[] result, int resultOff) {
		handle.mac.update(data, off, len);
		try {
			((Mac) handle.mac.clone()).doFinal(result, resultOff);
		} catch (GeneralSecurityException | CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
