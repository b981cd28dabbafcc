package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

public class SecretKeyBlowfish extends SecretKeyRaw {
    CL3 keyHandle = null;

    /**
     * The CL3 handle is built once from the whole array.
     */
    SecretKeyBlowfish(byte[] keyMaterial) {
        super(keyMaterial);
        keyHandle = CL3.blowfishKey(keyMaterial, 0, keyMaterial.length);
    }

    public String getAlgorithm() {
        return "Blowfish"; //$NON-NLS-1$
    }
}
