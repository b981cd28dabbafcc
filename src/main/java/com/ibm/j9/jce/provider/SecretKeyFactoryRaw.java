package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for the key factories of the block ciphers. Subclasses name the algorithm, the key
 * lengths it takes and the provider key class that the cipher accepts.
 */
public abstract class SecretKeyFactoryRaw extends SecretKeyFactorySpi {

    /**
     * Only a SecretKeySpec of this algorithm and a valid length is accepted.
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof SecretKeySpec) {
            try {
                return engineTranslateKey((SecretKeySpec) keySpec);
            } catch (InvalidKeyException e) {
                throw new InvalidKeySpecException(e);
            }
        }
        throw new InvalidKeySpecException();
    }

    /**
     * Gives the key bytes back, only as exactly SecretKeySpec.class.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass) throws InvalidKeySpecException {
        if (keySpecClass == SecretKeySpec.class && isRawKey(key)) {
            return new SecretKeySpec(key.getEncoded(), getAlgorithmName());
        }
        throw new InvalidKeySpecException();
    }

    /**
     * Any raw key of this algorithm, such as the SecretKeySpec that Cipher.unwrap returns, is
     * rebuilt as the provider's key.
     */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (isRawKey(key)) {
            byte[] keyMaterial = key.getEncoded();
            if (isValidKeyLength(keyMaterial.length)) {
                return createKey(keyMaterial);
            }
        }
        throw new InvalidKeyException();
    }

    private boolean isRawKey(SecretKey key) {
        return key != null && getAlgorithmName().equalsIgnoreCase(key.getAlgorithm())
                && "RAW".equalsIgnoreCase(key.getFormat()) && key.getEncoded() != null; //$NON-NLS-1$
    }

    protected abstract String getAlgorithmName();

    protected abstract boolean isValidKeyLength(int keyLengthBytes);

    protected abstract SecretKey createKey(byte[] keyMaterial);
}
