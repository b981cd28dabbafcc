/*
 * Holds raw DES key bytes together with a CL3 DES key handle, which is built from those bytes when
 * the key is constructed.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.DES;
import com.ibm.oti.jce.support.Util;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyDES implements SecretKey {
    byte[] keyMaterial = null;
    CL3 keyHandle = null;

    SecretKeyDES(byte[] keyMaterial) {
        this.keyMaterial = keyMaterial;
        keyHandle = DES.desKey(keyMaterial, 0, keyMaterial.length);
    }

    public String getAlgorithm() {
        return "DES"; //$NON-NLS-1$
    }

    public byte[] getEncoded() {
        return keyMaterial;
    }

    public String getFormat() {
        return "RAW"; //$NON-NLS-1$
    }

    public boolean equals(Object o) {
        if (o instanceof SecretKeyDES) {
            SecretKeyDES compareKey = (SecretKeyDES) o;
            // Equality rests on the raw bytes alone, so a SecretKeySpec with the same bytes
            // matches whatever algorithm name it carries.
            return Util.equals(keyMaterial, compareKey.keyMaterial);
        } else if (o instanceof SecretKeySpec) {
            byte[] compareKeyMaterial = ((SecretKeySpec) o).getEncoded();
            return Util.equals(keyMaterial, compareKeyMaterial);
        }
        return false;
    }

    public int hashCode() {
        // A constant hash stays consistent with the byte comparison in equals.
        return 1;
    }
}
