/*
 * Stand-in for CL3, the handle type of the native crypto library com.ibm.j9.bluez.crypto, which
 * cannot be had here. A handle holds a block cipher key schedule (Bouncy Castle's lightweight
 * engines), an HMAC (the JDK's "SunJCE" Mac) or a Diffie-Hellman key (BigInteger arithmetic on
 * Bouncy Castle's built-in groups). Only the members that the provider calls are here.
 */
package com.ibm.j9.bluez.crypto;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CL3 {
	private static final int[] BUILT_IN_PRIME_SIZES = {512, 1024, 2048};

	BlockCipher cipher;
	byte[] key;
	int cipherMode = -1;
	Mac mac;
	BigInteger p, g, x, y;

	public static CL3 blowfishKey(byte[] key, int off, int len) {
		return cipherKey(new BlowfishEngine(), key, off, len);
	}

	public static void blowfish(CL3 handle, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		crypt(handle, mode, iv, ivOff, data, off, to, pos, len);
	}

	static CL3 cipherKey(BlockCipher cipher, byte[] key, int off, int len) {
		CL3 handle = new CL3();
		handle.cipher = cipher;
		handle.key = new byte[len];
		System.arraycopy(key, off, handle.key, 0, len);
		// Builds the schedule now, so a key of a wrong length fails here.
		cipher.init(true, new KeyParameter(handle.key));
		handle.cipherMode = 0;
		return handle;
	}

	/**
	 * Mode 0 encrypts and 1 decrypts; a null iv means ECB, otherwise CBC with iv updated in place
	 * to the last cipher block, so that chaining carries on into the next call.
	 */
	static void crypt(CL3 handle, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		BlockCipher cipher = handle.cipher;
		if (handle.cipherMode != mode) {
			cipher.init(mode == 0, new KeyParameter(handle.key));
			handle.cipherMode = mode;
		}
		int blockSize = cipher.getBlockSize();
		byte[] saved = new byte[blockSize];
		for (int i = 0; i < len; i += blockSize) {
			if (iv == null) {
				cipher.processBlock(data, off + i, to, pos + i);
			} else if (mode == 0) {
				for (int j = 0; j < blockSize; j++) iv[ivOff + j] ^= data[off + i + j];
				cipher.processBlock(iv, ivOff, iv, ivOff);
				System.arraycopy(iv, ivOff, to, pos + i, blockSize);
			} else {
				System.arraycopy(data, off + i, saved, 0, blockSize);
				cipher.processBlock(data, off + i, to, pos + i);
				for (int j = 0; j < blockSize; j++) to[pos + i + j] ^= iv[ivOff + j];
				System.arraycopy(saved, 0, iv, ivOff, blockSize);
			}
		}
	}

	public static CL3 dhImportParams(byte[] p, byte[] g) {
		CL3 handle = new CL3();
		handle.p = new BigInteger(1, p);
		handle.g = new BigInteger(1, g);
		return handle;
	}

	/**
	 * Uses the imported parameters when given; else primeSize -1, -2 and -3 name the built-in
	 * 512, 1024 and 2048-bit groups, and a positive size asks the JDK for a new group. The private
	 * value has exponentSize bits, or one bit less than p when exponentSize is 0.
	 */
	public static CL3 dhKeyGen(CL3 params, int primeSize, int exponentSize, SecureRandom random) {
		CL3 handle = new CL3();
		if (params != null) {
			handle.p = params.p;
			handle.g = params.g;
		} else if (primeSize < 0) {
			DHParameters group = CryptoServicesRegistrar.getSizedProperty(
					CryptoServicesRegistrar.Property.DH_DEFAULT_PARAMS, BUILT_IN_PRIME_SIZES[-primeSize - 1]);
			handle.p = group.getP();
			handle.g = group.getG();
		} else {
			try {
				AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("DH", "SunJCE");
				generator.init(primeSize, random);
				DHParameterSpec spec = generator.generateParameters().getParameterSpec(DHParameterSpec.class);
				handle.p = spec.getP();
				handle.g = spec.getG();
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e);
			}
		}
		int bits = exponentSize > 0 ? exponentSize : handle.p.bitLength() - 1;
		handle.x = new BigInteger(bits, random).setBit(bits - 1);
		handle.y = handle.g.modPow(handle.x, handle.p);
		return handle;
	}

	public static BigInteger dhGetP(CL3 handle) {
		return handle.p;
	}

	public static BigInteger dhGetG(CL3 handle) {
		return handle.g;
	}

	public static BigInteger dhGetX(CL3 handle) {
		return handle.x;
	}

	public static BigInteger dhGetY(CL3 handle) {
		return handle.y;
	}
}
