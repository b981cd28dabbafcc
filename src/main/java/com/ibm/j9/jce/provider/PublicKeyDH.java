package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Diffie-Hellman public value y = g^x mod p, read from the CL3 handle that this key shares with
 * its PrivateKeyDH.
 */
public final class PublicKeyDH implements DHPublicKey {
    private final CL3 keyHandle;

    PublicKeyDH(CL3 keyHandle) {
        this.keyHandle = keyHandle;
    }

    public BigInteger getY() {
        return CL3.dhGetY(keyHandle);
    }

    public DHParameterSpec getParams() {
        return new DHParameterSpec(CL3.dhGetP(keyHandle), CL3.dhGetG(keyHandle));
    }

    public String getAlgorithm() {
        return "DH"; //$NON-NLS-1$
    }

    public String getFormat() {
        return "X.509"; //$NON-NLS-1$
    }

    /**
     * The X.509 SubjectPublicKeyInfo as the platform's KeyFactory "DH" writes it, or null when
     * the platform has none.
     */
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("DH").generatePublic( //$NON-NLS-1$
                    new DHPublicKeySpec(getY(), CL3.dhGetP(keyHandle), CL3.dhGetG(keyHandle))).getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
