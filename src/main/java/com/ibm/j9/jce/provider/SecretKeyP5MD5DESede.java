/*
 * Password-based key holding the password, salt and iteration count for the MD5 and triple-DES
 * scheme. Its getters hand out copies, and its encoded form is the password as ASCII bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.jce.support.Util;

import java.io.UnsupportedEncodingException;

import javax.crypto.spec.PBEKeySpec;

public class SecretKeyP5MD5DESede implements javax.crypto.interfaces.PBEKey {

    private final char[] password;
    private final byte[] salt;
    private final int    iterCount;

    /**
     * The arrays are stored as passed, and salt may be null when the key comes from a password
     * alone.
     */
    SecretKeyP5MD5DESede (char[] password, byte[] salt, int iterationCount) {
        this.password = password;
        this.salt = salt;
        this.iterCount = iterationCount;
    }

    public char[] getPassword() {
        // Cloning keeps callers from changing the stored password.
        return this.password.clone();
    }

    public byte[] getSalt() {
        if (this.salt == null) {
            return null;
        } else {
            return this.salt.clone();
        }
    }

    public int getIterationCount() {
        return this.iterCount;
    }

    public String getAlgorithm() {
        return "PBEWithMD5AndTripleDES";
    }

    public byte[] getEncoded () {
        final String s = new String(this.password);
        byte[] pwdBytes = null;
        try {
            // Characters outside ASCII become the charset's replacement byte, so 'é' encodes as
            // '?' and distinct passwords can encode alike.
            pwdBytes = s.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
         }
        return pwdBytes;
    }

    public String getFormat() {
        return "RAW"; //$NON-NLS-1$
    }


    public boolean equals(Object obj) {
        if (obj instanceof SecretKeyP5MD5DESede) {
            SecretKeyP5MD5DESede compareKey = (SecretKeyP5MD5DESede) obj;
            // Salt and iteration count take no part here, so keys that differ only in those are
            // equal.
            return Util.equals(this.password, compareKey.password);
        } else if (obj instanceof PBEKeySpec) {
            PBEKeySpec compareKeySpec = (PBEKeySpec)obj;
            return Util.equals(this.password, compareKeySpec.getPassword());
        }
        return false;
    }

    /**
     * A constant hash is consistent with equals, which compares passwords only.
     */
    public int hashCode() {
        return 1;
    }
}
