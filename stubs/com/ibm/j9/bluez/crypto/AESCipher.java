/*
 * Stand-in for AESCipher of the native crypto library com.ibm.j9.bluez.crypto, which cannot be
 * had here. Rijndael with a 16, 24 or 32-byte block comes from Bouncy Castle's RijndaelEngine;
 * ECB and CBC are done by CL3.
 */
package com.ibm.j9.bluez.crypto;

import org.bouncycastle.crypto.engines.RijndaelEngine;

public final class AESCipher {

	public static CL3 aesKey(byte[] key, int off, int len, int blockSizeBytes) {
		return CL3.cipherKey(new RijndaelEngine(blockSizeBytes * 8), key, off, len);
	}

	public static void aes(CL3 handle, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		CL3.crypt(handle, mode, iv, ivOff, data, off, to, pos, len);
	}
}
