/*
 * Connects triple DES to BlockCipherSpi with an 8-byte block, using the same DES.des routine as
 * single DES. It differs from single DES only in which key type it accepts and whose handle it
 * passes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.InvalidKeyException;
import java.security.Key;

public final class BlockCipherDESede extends BlockCipherSpi {
	
	protected void update( Key key, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		// The cast relies on validateKey having already accepted the key as a SecretKeyDESede.
		SecretKeyDESede cipherKey = (SecretKeyDESede) key;
		DES.des(cipherKey.keyHandle, mode, iv, ivOff, data, off, to, pos, len);
	}

	protected Key validateKey(Key key) throws InvalidKeyException {
		if (!(key instanceof SecretKeyDESede)) {
			throw new InvalidKeyException();
		}
		return key;
	}

	/**
	 * Nothing needs resetting, because the key handle lives in the key object rather than in this
	 * class.
	 */
	protected void algorithmSpecificReset() {
	}

	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}
	
	protected boolean isValidBlockSize(int blockSizeInBytes) {
		if (blockSizeInBytes == 8)
			return true;
		return false;
	}

	protected String getAlgorithmName() {
		return "DESede";
	}
	
	protected String getProviderID() {
		return "J9JCE";
	}
}
