/*
 * Exercises the J9JCE block ciphers through the standard Cipher, SecretKeyFactory and
 * AlgorithmParameters APIs, after registering the provider once for the class. Keys come from the
 * provider's own factories, because its ciphers refuse other key classes. Data and IVs come from a
 * seeded Random, so every run uses the same bytes. The tests cover round trips over modes and
 * paddings, agreement with SunJCE, IV handling, key wrapping, AES block sizes set by the mode
 * suffix, key factory checks, padding checks and error messages.
 */
package com.ibm.j9.jce.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BlockCipherTest {
	/**
	 * KEY_LENGTHS[i] is the byte length used for ALGORITHMS[i]: three-key DESede, and 128-bit keys
	 * for AES and Blowfish.
	 */
	private static final String[] ALGORITHMS = {"DES", "DESede", "AES", "Blowfish"};
	private static final int[] KEY_LENGTHS = {8, 24, 16, 16};

	@BeforeAll
	static void register() {
		// Each test names "J9JCE" explicitly, so the provider's position in the list does not
		// matter.
		Security.addProvider(new J9JCE());
	}

	/**
	 * The same length and seed always give the same array.
	 */
	private static byte[] bytes(int length, int seed) {
		byte[] result = new byte[length];
		new Random(seed).nextBytes(result);
		return result;
	}

	private static SecretKey key(String algorithm, byte[] material) throws Exception {
		// Uses the factory because a cipher takes only its own provider key class, not a plain
		// SecretKeySpec.
		return SecretKeyFactory.getInstance(algorithm, "J9JCE").generateSecret(new SecretKeySpec(material, algorithm));
	}

	/**
	 * A null params goes straight to init; for CBC encryption the cipher then picks an IV, and for
	 * ECB there is none.
	 */
	private static Cipher cipher(String transformation, int mode, Key key, AlgorithmParameterSpec params) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation, "J9JCE");
		cipher.init(mode, key, params);
		return cipher;
	}

	/** Feeds data in pieces of 5, 17 and the rest, as a stream would. */
	private static byte[] inPieces(Cipher cipher, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// update may return null when it has nothing to output yet, so null parts are skipped.
		// With 45 bytes the pieces are 5, 17 and 23.
		for (byte[] part : new byte[][] {cipher.update(data, 0, 5), cipher.update(data, 5, 17), cipher.doFinal(data, 22, data.length - 22)}) {
			if (part != null) out.write(part);
		}
		return out.toByteArray();
	}

	@Test
	void everyCipherModeAndPaddingRoundTripsAndMatchesSunJCE() throws Exception {
		// Covers 4 algorithms, 2 modes and 3 paddings, which makes 24 transformations.
		for (int a = 0; a < ALGORITHMS.length; a++) {
			String algorithm = ALGORITHMS[a];
			byte[] material = bytes(KEY_LENGTHS[a], a);
			SecretKey key = key(algorithm, material);
			for (String mode : new String[] {"ECB", "CBC"}) {
				for (String padding : new String[] {"PKCS5Padding", "SSL3Padding", "NoPadding"}) {
					String transformation = algorithm + "/" + mode + "/" + padding;
					// Padded cases use 45 bytes so that padding fills part of a block. NoPadding
					// needs 48, a multiple of both 8 and 16.
					byte[] data = bytes(padding.equals("NoPadding") ? 48 : 45, 7);
					int blockSize = Cipher.getInstance(transformation, "J9JCE").getBlockSize();
					// The IV is sized from the block size of this transformation.
					IvParameterSpec iv = mode.equals("CBC") ? new IvParameterSpec(bytes(blockSize, 9)) : null;

					Cipher encrypt = cipher(transformation, Cipher.ENCRYPT_MODE, key, iv);
					byte[] encrypted = encrypt.doFinal(data);
					// With 8-byte blocks, 45 mod 8 = 5 leaves 3 pad bytes. With 16-byte blocks, 45
					// mod 16 = 13 also leaves 3. Either way the output is 48 bytes.
					assertEquals(0, encrypted.length % blockSize, transformation);
					// The same cipher runs again from the IV, and the pieces give the same output.
					assertArrayEquals(encrypted, inPieces(encrypt, data), transformation);
					// SSL3Padding is not compared with SunJCE; the other two paddings must match
					// it byte for byte.
					if (!padding.equals("SSL3Padding")) {
						Cipher sun = Cipher.getInstance(transformation, "SunJCE");
						// SunJCE gets a plain SecretKeySpec of the same bytes and the same IV, or
						// null for ECB.
						sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(material, algorithm), iv);
						assertArrayEquals(sun.doFinal(data), encrypted, transformation);
					}

					Cipher decrypt = cipher(transformation, Cipher.DECRYPT_MODE, key, iv);
					assertArrayEquals(data, decrypt.doFinal(encrypted), transformation);
					// Decrypts again in pieces, reusing the cipher after doFinal from the same IV.
					assertArrayEquals(data, inPieces(decrypt, encrypted), transformation);
				}
			}
		}
	}

	@Test
	void cbcWithoutIvPicksRandomIvThatParametersCarry() throws Exception {
		SecretKey key = key("DES", bytes(8, 1));
		// No IV is given for CBC encryption, so the cipher picks an 8-byte one, and a second
		// cipher picks a different one.
		Cipher encrypt = cipher("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null);
		byte[] encrypted = encrypt.doFinal("no IV given".getBytes());
		byte[] iv = encrypt.getIV();
		assertEquals(8, iv.length);
		assertFalse(Arrays.equals(iv, cipher("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).getIV()));

		// The parameters carry the IV. Its ASN.1 encoding is read into a new J9JCE DES instance,
		// and matching toString output shows the same IV bytes.
		AlgorithmParameters parameters = encrypt.getParameters();
		assertArrayEquals(iv, parameters.getParameterSpec(IvParameterSpec.class).getIV());
		AlgorithmParameters copy = AlgorithmParameters.getInstance("DES", "J9JCE");
		copy.init(parameters.getEncoded());
		assertEquals(parameters.toString(), copy.toString());

		Cipher decrypt = Cipher.getInstance("DES/CBC/PKCS5Padding", "J9JCE");
		decrypt.init(Cipher.DECRYPT_MODE, key, copy);
		assertEquals("no IV given", new String(decrypt.doFinal(encrypted)));

		// Initialising again with the key alone drops the IV given before.
		encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		encrypt.init(Cipher.ENCRYPT_MODE, key);
		assertFalse(Arrays.equals(iv, encrypt.getIV()));
		encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		encrypt.init(Cipher.ENCRYPT_MODE, key, (AlgorithmParameterSpec) null);
		assertFalse(Arrays.equals(iv, encrypt.getIV()));
	}

	@Test
	void secretAndRsaKeysWrapAndUnwrap() throws Exception {
		// The factory is used at the end to turn the unwrapped raw key back into the provider's
		// class.
		SecretKeyFactory factory = SecretKeyFactory.getInstance("AES", "J9JCE");
		// A 32-byte wrapping key and a separate 16-byte key to be wrapped.
		SecretKey wrappingKey = key("AES", bytes(32, 2));
		IvParameterSpec iv = new IvParameterSpec(bytes(16, 3));
		// The RSA pair comes from whichever provider supplies "RSA" key pairs; J9JCE registers no
		// such generator.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair rsa = generator.generateKeyPair();
		SecretKey secret = key("AES", bytes(16, 4));

		Cipher wrap = cipher("AES/CBC/PKCS5Padding", Cipher.WRAP_MODE, wrappingKey, iv);
		Cipher unwrap = cipher("AES/CBC/PKCS5Padding", Cipher.UNWRAP_MODE, wrappingKey, iv);
		Key unwrapped = unwrap.unwrap(wrap.wrap(secret), "AES", Cipher.SECRET_KEY);
		// translateKey rebuilds a SecretKeyAES, and SecretKeyRaw.equals compares the key bytes.
		assertEquals(secret, factory.translateKey((SecretKey) unwrapped));
		assertEquals(rsa.getPublic(), unwrap.unwrap(wrap.wrap(rsa.getPublic()), "RSA", Cipher.PUBLIC_KEY));
		assertEquals(rsa.getPrivate(), unwrap.unwrap(wrap.wrap(rsa.getPrivate()), "RSA", Cipher.PRIVATE_KEY));
		// A cipher initialised for WRAP_MODE refuses to unwrap.
		assertThrows(IllegalStateException.class, () -> wrap.unwrap(new byte[16], "AES", Cipher.SECRET_KEY));
	}

	@Test
	void aesBlockSizeComesFromTheModeSuffix() throws Exception {
		SecretKey key = key("AES", bytes(16, 5));
		byte[] data = bytes(70, 6);
		// The number after the mode sets the AES block size in bits: 192 gives 24 bytes and 256
		// gives 32.
		for (String transformation : new String[] {"AES/CBC-192/PKCS5Padding", "AES/ECB-256/PKCS5Padding"}) {
			Cipher encrypt = cipher(transformation, Cipher.ENCRYPT_MODE, key, null);
			int blockSize = transformation.contains("192") ? 24 : 32;
			assertEquals(blockSize, encrypt.getBlockSize());
			byte[] encrypted = encrypt.doFinal(data);
			// 70 mod 24 = 22 leaves 2 pad bytes, giving 72 = 3 × 24; 70 mod 32 = 6 leaves 26,
			// giving 96 = 3 × 32.
			assertEquals(blockSize * 3, encrypted.length);
			byte[] iv = encrypt.getIV();
			// ECB has no IV, so null passes; CBC must give an IV of the block size.
			assertEquals(blockSize, iv == null ? blockSize : iv.length);
			Cipher decrypt = cipher(transformation, Cipher.DECRYPT_MODE, key, iv == null ? null : new IvParameterSpec(iv));
			assertArrayEquals(data, decrypt.doFinal(encrypted));
		}
		// A 64-bit block is refused at getInstance, and the message, JCP008 formatted with the
		// mode text, is on the cause.
		NoSuchAlgorithmException refused = assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CBC-64/PKCS5Padding", "J9JCE"));
		assertEquals(Msg.getString("JCP008", "CBC-64"), refused.getCause().getMessage());
	}

	@Test
	void keyFactoriesAcceptOnlyRawKeysOfTheirAlgorithmAndLength() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede", "J9JCE");
		byte[] material = bytes(16, 8);
		// A 16-byte two-key spec becomes a SecretKeyDESede, and getKeySpec gives the same bytes
		// back.
		SecretKey key = factory.generateSecret(new SecretKeySpec(material, "DESede"));
		assertEquals(SecretKeyDESede.class, key.getClass());
		SecretKeySpec spec = (SecretKeySpec) factory.getKeySpec(key, SecretKeySpec.class);
		assertArrayEquals(material, spec.getEncoded());

		// The next four are refused: 8 bytes is not a DESede length, a DESKeySpec is not a
		// SecretKeySpec, an AES raw key names another algorithm, and getKeySpec serves only
		// SecretKeySpec.class.
		assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new SecretKeySpec(new byte[8], "DESede")));
		assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new DESKeySpec(new byte[8])));
		assertThrows(InvalidKeyException.class, () -> factory.translateKey(new SecretKeySpec(material, "AES")));
		assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(key, IvParameterSpec.class));
		// A cipher takes only its own provider key class.
		Cipher cipher = Cipher.getInstance("DESede", "J9JCE");
		// The SecretKeySpec is refused even with valid DESede bytes, and a DES provider key is
		// refused as the wrong class.
		assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.ENCRYPT_MODE, spec));
		assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.ENCRYPT_MODE, key("DES", new byte[8])));
	}

	@Test
	void paddingIsCheckedWhenDecrypting() throws Exception {
		SecretKey key = key("Blowfish", bytes(16, 10));
		// The last two bytes, 2 and 2, are valid PKCS#5 padding of length 2, which leaves 6 bytes.
		byte[] plain = {'d', 'a', 't', 'a', 'x', 'y', 2, 2};
		assertArrayEquals(Arrays.copyOf(plain, 6), decryptChosenBlock(key, plain, "PKCS5Padding"));
		// SSL3 checks only the length byte: 2 means three bytes of padding.
		assertArrayEquals(Arrays.copyOf(plain, 5), decryptChosenBlock(key, plain, "SSL3Padding"));

		// Each block fails PKCS#5. In the first, the count 3 does not match the 2 before it. In
		// the second, the count 9 exceeds the 8-byte block. In the third, the count 0 is below 1.
		for (byte[] bad : new byte[][] {{1, 2, 3, 4, 5, 3, 2, 3}, {1, 2, 3, 4, 5, 6, 7, 9}, {8, 8, 8, 8, 8, 8, 8, 0}}) {
			assertThrows(BadPaddingException.class, () -> decryptChosenBlock(key, bad, "PKCS5Padding"));
		}
		// A length byte of 8 means 9 bytes of padding, more than one 8-byte block.
		assertThrows(BadPaddingException.class, () -> decryptChosenBlock(key, new byte[] {0, 0, 0, 0, 0, 0, 0, 8}, "SSL3Padding"));
	}

	/** Encrypts a whole block without padding, then decrypts it with the padding under test. */
	private static byte[] decryptChosenBlock(SecretKey key, byte[] block, String padding) throws Exception {
		// NoPadding lets the test put any bytes, bad padding included, into the plaintext block.
		byte[] encrypted = cipher("Blowfish/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null).doFinal(block);
		return cipher("Blowfish/ECB/" + padding, Cipher.DECRYPT_MODE, key, null).doFinal(encrypted);
	}

	@Test
	void errorPathsOfTheCipher() throws Exception {
		SecretKey key = key("DES", bytes(8, 11));
		IvParameterSpec iv = new IvParameterSpec(bytes(8, 12));
		Cipher decrypt = cipher("DES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv);
		// 12 bytes is not a whole number of 8-byte blocks.
		assertThrows(IllegalBlockSizeException.class, () -> decrypt.doFinal(new byte[12]));
		// A whole block is held back for unpadding, so an update of one block gives nothing yet.
		assertNull(decrypt.update(new byte[8]));
		Cipher noPadding = cipher("DES/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, iv);
		// Without padding, encryption also needs whole blocks.
		assertThrows(IllegalBlockSizeException.class, () -> noPadding.doFinal(new byte[12]));

		// 20 bytes pad to 24. Flipping bits in the last ciphertext byte garbles the whole last
		// plaintext block under CBC, and its padding is expected to fail the check.
		byte[] encrypted = cipher("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv).doFinal(new byte[20]);
		encrypted[encrypted.length - 1] ^= 0x55;
		assertThrows(BadPaddingException.class, () -> cipher("DES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv).doFinal(encrypted));

		// OFB is not an accepted mode; the message is JCP008 naming the mode, found on the cause.
		NoSuchAlgorithmException mode = assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("DES/OFB/PKCS5Padding", "J9JCE"));
		assertEquals(Msg.getString("JCP008", "OFB"), mode.getCause().getMessage());
		// An unknown padding throws NoSuchPaddingException directly, with JCP009 naming the
		// padding.
		NoSuchPaddingException padding = assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("DES/CBC/ISO10126Padding", "J9JCE"));
		assertEquals(Msg.getString("JCP009", "ISO10126Padding"), padding.getMessage());

		Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding", "J9JCE");
		// CBC decryption needs an IV: the key-only init fails with InvalidKeyException, and a null
		// spec fails with InvalidAlgorithmParameterException.
		assertThrows(InvalidKeyException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key));
		assertThrows(InvalidAlgorithmParameterException.class, () -> cbc.init(Cipher.DECRYPT_MODE, key, (AlgorithmParameterSpec) null));
		// A 16-byte IV does not fit DES's 8-byte block.
		assertThrows(InvalidAlgorithmParameterException.class, () -> cbc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16])));
	}
}
