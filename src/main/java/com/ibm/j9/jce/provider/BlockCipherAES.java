/*
 * Adapts AES to the shared BlockCipherSpi framework. The key is checked to be a SecretKeyAES, its
 * material is turned into a native key handle on first use, and each update passes the mode, IV
 * and buffers to AESCipher.aes with that handle. A reset drops the handle, so the next update
 * rebuilds it.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.AESCipher;
import com.ibm.j9.bluez.crypto.CL3;

import java.security.InvalidKeyException;
import java.security.Key;

public class BlockCipherAES extends BlockCipherSpi {
	
	/**
	 * Created on the first update and reused until algorithmSpecificReset clears it.
	 */
	private CL3 cl3KeyHandle = null;
	
	protected void update( Key key, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		if (cl3KeyHandle == null) {
			SecretKeyAES aesKey = (SecretKeyAES) key;
			// The handle is built from both the key bytes and the current block size, so both must
			// be settled before the first update.
			cl3KeyHandle = AESCipher.aesKey(aesKey.keyMaterial, 0, aesKey.keyMaterial.length, blockSizeBytes);
		}
		AESCipher.aes(cl3KeyHandle, mode, iv, ivOff, data, off, to, pos, len);
	}

	protected Key validateKey(Key key) throws InvalidKeyException {
		if (!(key instanceof SecretKeyAES)) {
			throw new InvalidKeyException();
		}
		return key;
	}

	protected void algorithmSpecificReset() {
		cl3KeyHandle = null;
	}

	protected int getDefaultBlockSizeInBytes() {
		return 16; // AES default CipherAES Blocksize
	}
	
	/**
	 * Only 16, 24 or 32 bytes are accepted; for example, 20 returns false.
	 */
	protected boolean isValidBlockSize(int blockSizeInBytes) {
		switch (blockSizeInBytes) {
			case 16: //128 bits
			case 24: //192 bits
			case 32: //256 bits
				return true;
		}
		return false;
	}

	protected String getAlgorithmName() {
		return "AES";
	}
	
	protected String getProviderID() {
		return "J9JCE";
	}
}
