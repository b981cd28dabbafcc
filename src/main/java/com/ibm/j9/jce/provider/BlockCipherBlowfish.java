/*
 * Connects Blowfish to the BlockCipherSpi framework with a fixed 8-byte block, handing each update
 * to CL3.blowfish along with the key handle held by the SecretKeyBlowfish. The class keeps no
 * per-instance state, so its reset has nothing to clear.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.InvalidKeyException;
import java.security.Key;

public final class BlockCipherBlowfish extends BlockCipherSpi {
	
	protected void update( Key key, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
		// The cast relies on validateKey having already accepted the key as a SecretKeyBlowfish.
		SecretKeyBlowfish cipherKey = (SecretKeyBlowfish) key;
		CL3.blowfish(cipherKey.keyHandle, mode, iv, ivOff, data, off, to, pos, len);
	}

	protected Key validateKey(Key key) throws InvalidKeyException {
		if (!(key instanceof SecretKeyBlowfish)) {
			throw new InvalidKeyException();
		}
		return key;
	}

	protected void algorithmSpecificReset() {
	}

	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}
	
	/**
	 * 8 bytes is the only block size accepted.
	 */
	protected boolean isValidBlockSize(int blockSize) {
		if (blockSize == 8) {
			return true;
		}
		return false;
	}

	protected String getAlgorithmName() {
		return "Blowfish";
	}

	protected String getProviderID() {
		return "J9JCE";
	}
}
