/*
 * Fills in SecretKeyFactoryRaw for AES: the name matched against a raw key's algorithm, three byte
 * lengths, and SecretKeyAES as the result.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryAES extends SecretKeyFactoryRaw {

    protected String getAlgorithmName() {
        return "AES"; //$NON-NLS-1$
    }

    /**
     * 128, 192 or 256-bit keys.
     */
    protected boolean isValidKeyLength(int keyLengthBytes) {
        return keyLengthBytes == 16 || keyLengthBytes == 24 || keyLengthBytes == 32;
    }

    protected SecretKey createKey(byte[] keyMaterial) {
        // The array is kept as given, not copied.
        return new SecretKeyAES(keyMaterial);
    }
}
