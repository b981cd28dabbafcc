/*
 * Fills in SecretKeyFactoryRaw for Blowfish, so that a raw key of 4 to 56 bytes becomes a
 * SecretKeyBlowfish.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryBlowfish extends SecretKeyFactoryRaw {

    protected String getAlgorithmName() {
        return "Blowfish"; //$NON-NLS-1$
    }

    /**
     * Blowfish takes 32 to 448-bit keys.
     */
    protected boolean isValidKeyLength(int keyLengthBytes) {
        return keyLengthBytes >= 4 && keyLengthBytes <= 56;
    }

    protected SecretKey createKey(byte[] keyMaterial) {
        // The CL3 Blowfish handle is built here, once per key.
        return new SecretKeyBlowfish(keyMaterial);
    }
}
