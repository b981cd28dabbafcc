/*
 * HMAC-SHA1 on the CL3 MAC base: it supplies the SHA-1 handle initializer and the MAC length.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.HMAC;

public class MacSHA1 extends MacCL3 {
    public MacSHA1() {
        super();
    }

    protected CL3 initMacAlgorithm(byte[] key, int off, int len) {
        // 3 selects SHA-1 in CL3
        return HMAC.hmacInit(null, 3, key, off, len);
    }

    protected int getMacLength() {
        // SHA-1 digests are 20 bytes long.
        return 20;
    }
}
