/*
 * Builds and unpacks password-based keys for the MD5 and triple-DES scheme. A PBEKeySpec or any
 * PBEKey becomes a SecretKeyP5MD5DESede carrying its password, salt and iteration count, and such
 * a key can be turned back into a PBEKeySpec.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

public class SecretKeyFactoryP5MD5DESede extends SecretKeyFactorySpi {
    
    protected SecretKey engineGenerateSecret (KeySpec keySpec) throws InvalidKeySpecException {
        // Only a password-based spec can supply the password this key holds, so any other spec
        // type is rejected.
        if (keySpec instanceof PBEKeySpec) {
            PBEKeySpec keySpecPBE = (PBEKeySpec) keySpec;
            return new SecretKeyP5MD5DESede (keySpecPBE.getPassword(),
                                             keySpecPBE.getSalt(),
                                             keySpecPBE.getIterationCount());
        }
        else {
            throw new InvalidKeySpecException();
        }
    }

    protected KeySpec engineGetKeySpec (SecretKey key, Class keySpecClass) throws InvalidKeySpecException {
        if (key instanceof SecretKeyP5MD5DESede) {
            SecretKeyP5MD5DESede pKey = (SecretKeyP5MD5DESede) key;
            // PBEKeySpec is the only class offered; any other requested class, or a key of another
            // type, ends in InvalidKeySpecException.
            if (keySpecClass == PBEKeySpec.class) {
                // A key made from a password alone has no salt, and PBEKeySpec refuses a null salt.
                if (pKey.getSalt() == null) return new PBEKeySpec(pKey.getPassword());
                return new PBEKeySpec(pKey.getPassword(),
                                      pKey.getSalt(),
                                      pKey.getIterationCount());
            }
        }        
        throw new InvalidKeySpecException();
    }

    protected SecretKey engineTranslateKey (SecretKey key) throws InvalidKeyException {
        // Any PBEKey is accepted, so keys from other providers are rebuilt here from their
        // password, salt and iteration count.
        if (key instanceof javax.crypto.interfaces.PBEKey) {
            javax.crypto.interfaces.PBEKey pKey = (javax.crypto.interfaces.PBEKey) key;
            return new SecretKeyP5MD5DESede (pKey.getPassword(),
                                             pKey.getSalt(),
                                             pKey.getIterationCount());
        }
        throw new InvalidKeyException();
    }
 
}
