/*
 * Tests the provider's PBEWithMD5AndTripleDES parameters and secret key factory. The parameters
 * must round-trip through their encoding and print the salt and iteration count. They must also
 * refuse the encoding of DH parameters. The key factory must build keys from a PBEKeySpec, turn
 * them back into specs, and translate a PBEKey made by SunJCE into its own key class.
 */
package com.ibm.j9.jce.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PBETest {
	private static final String PBE = "PBEWithMD5AndTripleDES";
	/**
	 * The salt ends in -1, so the toString check shows that bytes print as signed decimals.
	 */
	private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, -1};

	@BeforeAll
	static void register() {
		Security.addProvider(new J9JCE());
	}

	@Test
	void parametersRoundTrip() throws Exception {
		AlgorithmParameters parameters = AlgorithmParameters.getInstance(PBE, "J9JCE");
		parameters.init(new PBEParameterSpec(SALT, 1000));
		AlgorithmParameters copy = AlgorithmParameters.getInstance(PBE, "J9JCE");
		copy.init(parameters.getEncoded());
		PBEParameterSpec spec = copy.getParameterSpec(PBEParameterSpec.class);
		assertArrayEquals(SALT, spec.getSalt());
		assertEquals(1000, spec.getIterationCount());
		// Salt bytes are separated by single spaces, the two parts by the platform line separator,
		// and there is no space after "Iteration count:".
		assertEquals("[Salt: 1 2 3 4 5 6 7 -1]" + System.lineSeparator() + "[Iteration count:1000]", copy.toString());
	}

	@Test
	void parametersRefuseAnotherStructure() throws Exception {
		AlgorithmParameters dh = AlgorithmParameters.getInstance("DH", "J9JCE");
		// The tiny group, p 23 and g 5, only serves to produce a well-formed DER sequence of a
		// different shape.
		dh.init(new DHParameterSpec(BigInteger.valueOf(23), BigInteger.valueOf(5)));
		AlgorithmParameters parameters = AlgorithmParameters.getInstance(PBE, "J9JCE");
		IOException refused = assertThrows(IOException.class, () -> parameters.init(dh.getEncoded()));
		// A foreign structure in the default format gives the message under key JCP003. The same
		// bytes with format "RAW" give JCP002, so the format is rejected on its own message.
		assertEquals(Msg.getString("JCP003"), refused.getMessage());
		refused = assertThrows(IOException.class, () -> parameters.init(dh.getEncoded(), "RAW"));
		assertEquals(Msg.getString("JCP002"), refused.getMessage());
	}

	@Test
	void keyFactoryMakesAndTranslatesPBEKeys() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(PBE, "J9JCE");
		PBEKey key = (PBEKey) factory.generateSecret(new PBEKeySpec("secret".toCharArray(), SALT, 20));
		assertArrayEquals("secret".toCharArray(), key.getPassword());
		assertArrayEquals(SALT, key.getSalt());
		assertEquals(20, key.getIterationCount());
		// The encoded key is the password's ASCII bytes.
		assertArrayEquals("secret".getBytes("ASCII"), key.getEncoded());

		PBEKeySpec spec = (PBEKeySpec) factory.getKeySpec(key, PBEKeySpec.class);
		assertArrayEquals("secret".toCharArray(), spec.getPassword());
		assertArrayEquals(SALT, spec.getSalt());
		assertEquals(20, spec.getIterationCount());
		// A spec made from only a password must come back with a null salt.
		spec = (PBEKeySpec) factory.getKeySpec(factory.generateSecret(new PBEKeySpec("secret".toCharArray())), PBEKeySpec.class);
		assertArrayEquals("secret".toCharArray(), spec.getPassword());
		assertNull(spec.getSalt());

		// The SunJCE PBKDF2 key implements PBEKey, so translateKey can take its password and
		// iteration count and rebuild the key as SecretKeyP5MD5DESede.
		SecretKey other = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
				.generateSecret(new PBEKeySpec("other".toCharArray(), SALT, 30, 64));
		PBEKey translated = (PBEKey) factory.translateKey(other);
		assertEquals(SecretKeyP5MD5DESede.class, translated.getClass());
		assertArrayEquals("other".toCharArray(), translated.getPassword());
		assertEquals(30, translated.getIterationCount());

		// A SecretKeySpec is not a PBEKeySpec, so generateSecret throws InvalidKeySpecException.
		assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new SecretKeySpec(SALT, PBE)));
	}
}
