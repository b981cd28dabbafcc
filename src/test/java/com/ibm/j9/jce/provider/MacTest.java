/*
 * Tests the provider's HmacMD5 and HmacSHA1. Known-answer vectors come first. Then output is
 * compared with SunJCE while data is fed in pieces and several messages are run in a row. Finally,
 * keys without an encoding and parameter specs passed to init must be refused.
 */
package com.ibm.j9.jce.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MacTest {

	@BeforeAll
	static void register() {
		Security.addProvider(new J9JCE());
	}

	/**
	 * Formats the MAC as lower-case hex, so the expected strings must be lower case too.
	 */
	private static String mac(String algorithm, byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance(algorithm, "J9JCE");
		mac.init(new SecretKeySpec(key, algorithm));
		return HexFormat.of().formatHex(mac.doFinal(data));
	}

	private static byte[] filled(int length, int value) {
		byte[] result = new byte[length];
		Arrays.fill(result, (byte) value);
		return result;
	}

	@Test
	void rfc2202TestCases() throws Exception {
		assertEquals("9294727a3638bb1c13f48ef8158bfc9d", mac("HmacMD5", filled(16, 0x0b), "Hi There".getBytes()));
		assertEquals("750c783e6ab0b503eaa86e310a5db738", mac("HmacMD5", "Jefe".getBytes(), "what do ya want for nothing?".getBytes()));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac("HmacSHA1", "Jefe".getBytes(), "what do ya want for nothing?".getBytes()));
		// The 80-byte key is longer than the 64-byte block of both hashes, so HMAC hashes the key
		// first, and this vector checks that step.
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
				mac("HmacSHA1", filled(80, 0xaa), "Test Using Larger Than Block-Size Key - Hash Key First".getBytes()));
	}

	@Test
	void partsAndRepeatedMessagesMatchSunJCE() throws Exception {
		byte[] data = "a message fed in several parts".getBytes();
		// The same key, labelled HmacSHA1, is used for both algorithms, so the test expects the
		// MAC to use the key's bytes whatever its label.
		SecretKeySpec key = new SecretKeySpec("some key".getBytes(), "HmacSHA1");
		for (String algorithm : new String[] {"HmacMD5", "HmacSHA1"}) {
			Mac sun = Mac.getInstance(algorithm, "SunJCE");
			sun.init(key);
			byte[] expected = sun.doFinal(data);

			Mac mac = Mac.getInstance(algorithm, "J9JCE");
			mac.init(key);
			assertEquals(expected.length, mac.getMacLength());
			// Three update overloads are used in turn: byte 0, then bytes 1 to 9 as offset 1 and
			// length 9, then byte 10 to the end. Together they cover the message exactly once.
			mac.update(data[0]);
			mac.update(data, 1, 9);
			mac.update(Arrays.copyOfRange(data, 10, data.length));
			assertArrayEquals(expected, mac.doFinal(), algorithm);
			// doFinal starts the next message afresh with the same key.
			assertArrayEquals(expected, mac.doFinal(data), algorithm);
			// Both Macs have been reset by their last doFinal, so this compares the MAC of an
			// empty message.
			assertArrayEquals(sun.doFinal(), mac.doFinal(), algorithm);
		}
	}

	@Test
	void keyWithoutEncodingAndParametersAreRefused() throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1", "J9JCE");
		SecretKey unencoded = new SecretKey() {
			public String getAlgorithm() { return "HmacSHA1"; }
			public String getFormat() { return null; }
			public byte[] getEncoded() { return null; }
		};
		// The key reports a null encoding, and init must refuse it with the message under Msg key
		// JCP021.
		InvalidKeyException refused = assertThrows(InvalidKeyException.class, () -> mac.init(unencoded));
		assertEquals(Msg.getString("JCP021"), refused.getMessage());
		// A parameter spec is refused even though the 20-byte key itself is acceptable.
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"), new IvParameterSpec(new byte[8])));
	}
}
