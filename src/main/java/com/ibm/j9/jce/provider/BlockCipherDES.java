/*
 * Connects single DES to BlockCipherSpi using an 8-byte block, passing each update to DES.des with
 * the key handle stored in the SecretKeyDES. setIV makes the inherited IV setter available to
 * other classes in this package.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.InvalidKeyException;
import java.security.Key;

public class BlockCipherDES extends BlockCipherSpi {
	
	protected void update( Key key, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		// The cast relies on validateKey having already rejected any key that is not a
		// SecretKeyDES.
		SecretKeyDES cipherKey = (SecretKeyDES) key;
		DES.des(cipherKey.keyHandle, mode, iv, ivOff, data, off, to, pos, len);
	}

	protected Key validateKey(Key key) throws InvalidKeyException {
		if (!(key instanceof SecretKeyDES)) {
			throw new InvalidKeyException();
		}
		return key;
	}

	/**
	 * Package-private, so code in the same package can set the IV through it.
	 */
	void setIV(byte[] iv) {
		setInitializationVector(iv);
	}
	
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
		return "DES";
	}

	protected String getProviderID() {
		return "J9JCE";
	}
}
