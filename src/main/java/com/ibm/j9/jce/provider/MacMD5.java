/*
 * HMAC-MD5 on the CL3 MAC base: it supplies the MD5 handle initializer and the MAC length.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.HMAC;

public final class MacMD5 extends MacCL3 {
    public MacMD5() {
        super();
    }

    protected int getMacLength() {
        // MD5 digests are 16 bytes long.
        return 16;
    }

    protected CL3 initMacAlgorithm(byte[] key, int off, int len) {
        // 2 selects MD5 in CL3
        return HMAC.hmacInit(null, 2, key, off, len);
    }

}
