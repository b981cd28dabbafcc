package com.ibm.j9.jce.provider;

import com.ibm.oti.jce.support.Util;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for the raw keys of AES, DESede and Blowfish, made like SecretKeyDES. Subclasses name the
 * algorithm and build their CL3 handle from keyMaterial.
 */
public abstract class SecretKeyRaw implements SecretKey {
    byte[] keyMaterial = null;

    /**
     * The array is stored as given.
     */
    SecretKeyRaw(byte[] keyMaterial) {
        this.keyMaterial = keyMaterial;
    }

    public byte[] getEncoded() {
        return keyMaterial;
    }

    public String getFormat() {
        return "RAW"; //$NON-NLS-1$
    }

    /**
     * Equal to another key of the same class or to any SecretKeySpec with the same bytes. The
     * algorithm name is not compared.
     */
    public boolean equals(Object o) {
        if (o != null && o.getClass() == getClass()) {
            SecretKeyRaw compareKey = (SecretKeyRaw) o;
            return Util.equals(keyMaterial, compareKey.keyMaterial);
        } else if (o instanceof SecretKeySpec) {
            byte[] compareKeyMaterial = ((SecretKeySpec) o).getEncoded();
            return Util.equals(keyMaterial, compareKeyMaterial);
        }
        return false;
    }

    /**
     * A constant hash is consistent with equals, which compares key bytes only.
     */
    public int hashCode() {
        return 1;
    }
}
