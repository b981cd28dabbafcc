package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

/**
 * Diffie-Hellman private value x, read from the CL3 handle that this key shares with its
 * PublicKeyDH.
 */
public final class PrivateKeyDH implements DHPrivateKey {
    private final CL3 keyHandle;

    PrivateKeyDH(CL3 keyHandle) {
        this.keyHandle = keyHandle;
    }

    public BigInteger getX() {
        return CL3.dhGetX(keyHandle);
    }

    public DHParameterSpec getParams() {
        return new DHParameterSpec(CL3.dhGetP(keyHandle), CL3.dhGetG(keyHandle));
    }

    public String getAlgorithm() {
        return "DH"; //$NON-NLS-1$
    }

    public String getFormat() {
        return "PKCS#8"; //$NON-NLS-1$
    }

    /**
     * The PKCS#8 PrivateKeyInfo as the platform's KeyFactory "DH" writes it, or null when the
     * platform has none.
     */
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("DH").generatePrivate( //$NON-NLS-1$
                    new DHPrivateKeySpec(getX(), CL3.dhGetP(keyHandle), CL3.dhGetG(keyHandle))).getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
