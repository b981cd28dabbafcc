package com.ibm.j9.jce.provider;

/**
 * Only the bytes are kept: BlockCipherAES builds the handle, since it depends on the block size.
 */
public class SecretKeyAES extends SecretKeyRaw {

    SecretKeyAES(byte[] keyMaterial) {
        super(keyMaterial);
    }

    public String getAlgorithm() {
        return "AES"; //$NON-NLS-1$
    }
}
