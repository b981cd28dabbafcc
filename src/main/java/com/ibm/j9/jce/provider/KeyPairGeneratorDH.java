package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key pair generator. Without a call to initialize it uses a 2048-bit prime and a
 * 224-bit private exponent.
 */
public final class KeyPairGeneratorDH extends KeyPairGeneratorSpi {
    private CL3 dhParams = null;
    private int exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
    private int primeSize = DEFAULT_PRIME_SIZE_BITS;
    private static final int DEFAULT_EXPONENT_SIZE_BITS = 224;
    private static final int DEFAULT_PRIME_SIZE_BITS = 2048;
    private SecureRandom random = null;
 
    /**
     * dhParams stays null unless parameters were imported, so the prime size id is passed to CL3
     * on every call as well.
     */
    public KeyPair generateKeyPair() {
        // generate the id for cl3
        int primeSizeCL3 = getCL3PrimeSizeRepresentation(primeSize);
        // use the default provider random number generator
        if (random == null) {
            // Created only when no generator was supplied, and kept for later calls.
            random = new SecureRandom();
        }
        // generate the Diffie-Hellman private key
        CL3 CL3privateKey = CL3.dhKeyGen(dhParams, primeSizeCL3,
                                         exponentSize, random);

        // Both keys wrap the same CL3 handle, so the public key is built from the private key's
        // handle.
        PrivateKeyDH privateKey = new PrivateKeyDH(CL3privateKey);
        PublicKeyDH publicKey = new PublicKeyDH(CL3privateKey);
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * keySize is the prime size in bits. A null random is allowed, and generateKeyPair then
     * creates one.
     */
    public void initialize(int keySize, SecureRandom random) {
        this.random = random;
        this.primeSize = keySize;
        validate();
        // Parameters imported by an earlier initialize(DHParameterSpec) give way to the new size.
        dhParams = null;
        exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
        // Use java-side implementation of DH parameter generation
        if (System.getProperty("com.ibm.j9.dhRandAlgParamGen") != null) {           //$NON-NLS-1$
            DHParameterSpec dhParamsSpec = null;
            try {
                //use JAVA implementation for parameter generation
                AlgorithmParameterGeneratorDH paramGenerator = new AlgorithmParameterGeneratorDH();
                paramGenerator.engineInit(keySize, random);
                AlgorithmParameters parameters = paramGenerator.engineGenerateParameters();
                dhParamsSpec = parameters.getParameterSpec(DHParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
            }
            exponentSize = dhParamsSpec.getL();
            // toByteArray gives big-endian two's-complement bytes, which may include a leading
            // zero sign byte.
            dhParams = CL3.dhImportParams(dhParamsSpec.getP().toByteArray(), dhParamsSpec.getG().toByteArray());
        }
    }

    /**
     * Accepts only multiples of 64 that are at least 1024. For example, 1088 passes while 1032 and
     * 512 are rejected.
     */
    private void validate() {
        if ( (primeSize % 64) != 0) {
            throw new InvalidParameterException(Msg.getString("K01ec"));         //$NON-NLS-1$
        }

        if (primeSize < 1024) {
            throw new InvalidParameterException(Msg.getString("K01ed"));         //$NON-NLS-1$
        }
    }


    /**
     * Only a DHParameterSpec is accepted. primeSize keeps its earlier value.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof DHParameterSpec)) {
            throw new InvalidAlgorithmParameterException();
        }

        DHParameterSpec spec = (DHParameterSpec) params;
        this.random = random;
        // A spec built without l gives 0 here.
        this.exponentSize = spec.getL();
        this.dhParams = CL3.dhImportParams(spec.getP().toByteArray(), spec.getG().toByteArray());
    }

    /**
     * Returns CL representation of the prime size
     * @param primeSize
     * @return negative number (negative is the id of a hard coded prime number in CL3) or the same primeSize parameter
     */
    private static int getCL3PrimeSizeRepresentation(final int primeSize) {
        // Sizes without a built-in prime pass through unchanged. For example, 768 stays 768 while
        // 1024 becomes -2.
        int primeSizeCL3 = primeSize;
        switch (primeSize) {
        case 512:
            primeSizeCL3 = -1;
            break;
        case 1024:
            primeSizeCL3 = -2;
            break;
        case 2048:
            primeSizeCL3 = -3;
            break;
        default:
            break;
        }
        return primeSizeCL3;
    }

}
