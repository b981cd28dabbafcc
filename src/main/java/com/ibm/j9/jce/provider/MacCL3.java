/*
 * Computes HMACs through CL3 handles, with subclasses choosing the hash by supplying the handle
 * initializer and the MAC length. engineInit keeps the encoded key so that engineReset and
 * engineDoFinal can build a fresh handle and output buffer. Every update passes its data to
 * HMAC.hmac with result as the output buffer.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.HMAC;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public abstract class MacCL3 extends MacSpi {
    byte[] keyMaterial;
    CL3 CL3handle;

    byte[] result = null;

    protected int engineGetMacLength() {
        return getMacLength();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
                                      InvalidAlgorithmParameterException {
        // Only the key's encoded bytes configure the HMAC, so any non-null parameter spec is
        // refused.
        if (params != null) {
            throw new InvalidAlgorithmParameterException();
        }

        keyMaterial = key.getEncoded();
        if (keyMaterial == null) {
            throw new InvalidKeyException(Msg.getString("JCP021")); //$NON-NLS-1$
        }

        CL3handle = initMacAlgorithm(keyMaterial, 0, keyMaterial.length);
        result = new byte[getMacLength()];

    }

    protected void engineUpdate(byte aByte) {
        // A single byte goes through the same HMAC call as a one-element buffer.
        byte[] data = new byte[1];
        data[0] = aByte;

        HMAC.hmac(CL3handle, data, 0, 1, result, 0);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        HMAC.hmac(CL3handle, input, offset, len, result, 0);
    }

    protected byte[] engineDoFinal() {
        // result holds the MAC only after an update, so an empty update writes it for an empty
        // message too.
        HMAC.hmac(CL3handle, new byte[0], 0, 0, result, 0);
        byte[] returnResult = result;
        // Resetting assigns a new result array, so later updates never write into the array just
        // returned.
        engineReset();
        return returnResult;
    }

    /**
     * Reads keyMaterial, so it needs an earlier engineInit.
     */
    protected void engineReset() {
        CL3handle = initMacAlgorithm(keyMaterial, 0, keyMaterial.length);
        result = new byte[getMacLength()];
    }

    protected abstract CL3 initMacAlgorithm (byte[] key, int off, int len);

    protected abstract int getMacLength ();
}
