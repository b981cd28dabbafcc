/*
 * Fills in SecretKeyFactoryRaw for DESede; an 8-byte single DES key is refused with
 * InvalidKeySpecException.
 */
package com.ibm.j9.jce.provider;

import javax.crypto.SecretKey;

public final class SecretKeyFactoryDESede extends SecretKeyFactoryRaw {

    protected String getAlgorithmName() {
        return "DESede"; //$NON-NLS-1$
    }

    /**
     * Two-key (16 bytes) or three-key (24 bytes) triple DES.
     */
    protected boolean isValidKeyLength(int keyLengthBytes) {
        return keyLengthBytes == 16 || keyLengthBytes == 24;
    }

    protected SecretKey createKey(byte[] keyMaterial) {
        // SecretKeyDESede builds its triple DES handle from all 16 or 24 bytes.
        return new SecretKeyDESede(keyMaterial);
    }
}
