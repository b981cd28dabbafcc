/*
 * Stand-in for DES of the native crypto library com.ibm.j9.bluez.crypto, which cannot be had
 * here. Single DES (8 key bytes) and triple DES (16 or 24) come from Bouncy Castle's DESEngine
 * and DESedeEngine; ECB and CBC are done by CL3.
 */
package com.ibm.j9.bluez.crypto;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;

public final class DES {

	public static CL3 desKey(byte[] key, int off, int len) {
		return CL3.cipherKey(len == 8 ? new DESEngine() : new DESedeEngine(), key, off, len);
	}

	public static void des(CL3 handle, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		CL3.crypt(handle, mode, iv, ivOff, data, off, to, pos, len);
	}
}
