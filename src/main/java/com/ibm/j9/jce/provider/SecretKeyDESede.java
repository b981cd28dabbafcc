package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.DES;

public class SecretKeyDESede extends SecretKeyRaw {
    CL3 keyHandle = null;

    /**
     * The triple DES handle is built once from the whole array of 16 or 24 bytes.
     */
    SecretKeyDESede(byte[] keyMaterial) {
        super(keyMaterial);
        keyHandle = DES.desKey(keyMaterial, 0, keyMaterial.length);
    }

    public String getAlgorithm() {
        return "DESede"; //$NON-NLS-1$
    }
}
