/*
 * Fills in SecretKeyFactoryRaw for DES; only the length is checked here, so any 8 bytes pass this
 * factory.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryDES extends SecretKeyFactoryRaw {

    protected String getAlgorithmName() {
        return "DES"; //$NON-NLS-1$
    }

    /**
     * A DES key is 8 bytes, parity bits included.
     */
    protected boolean isValidKeyLength(int keyLengthBytes) {
        return keyLengthBytes == 8;
    }

    protected SecretKey createKey(byte[] keyMaterial) {
        // SecretKeyDES is the key class that the DES cipher takes.
        return new SecretKeyDES(keyMaterial);
    }
}
