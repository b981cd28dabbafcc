package com.ibm.j9.jce.provider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * Java-side Diffie-Hellman parameter generation. The prime p is 2kq + 1 for a prime q of the
 * private value length, and g generates the subgroup of order q, so that a prime of 1024 bits
 * takes well under a second. Without init it makes a 2048-bit prime and a 224-bit length, the
 * defaults of KeyPairGeneratorDH.
 */
public final class AlgorithmParameterGeneratorDH extends AlgorithmParameterGeneratorSpi {
    private static final int PRIME_CERTAINTY = 80;
    private int primeSize = 2048;
    private int exponentSize = 224;
    private SecureRandom random = null;

    /**
     * The private value length stays at its earlier value, so the prime must be longer than it.
     */
    protected void engineInit(int primeSize, SecureRandom random) {
        if (primeSize <= exponentSize) {
            throw new InvalidParameterException();
        }
        this.primeSize = primeSize;
        this.random = random;
    }

    /**
     * Only a DHGenParameterSpec is accepted, whose exponent size becomes the length l.
     */
    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(genParamSpec instanceof DHGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException();
        }
        DHGenParameterSpec spec = (DHGenParameterSpec) genParamSpec;
        if (spec.getExponentSize() < 2 || spec.getExponentSize() >= spec.getPrimeSize()) {
            throw new InvalidAlgorithmParameterException();
        }
        this.primeSize = spec.getPrimeSize();
        this.exponentSize = spec.getExponentSize();
        this.random = random;
    }

    /**
     * Returns this provider's "DH" AlgorithmParameters holding p, g and l.
     */
    protected AlgorithmParameters engineGenerateParameters() {
        if (random == null) {
            random = new SecureRandom();
        }
        BigInteger q = BigInteger.probablePrime(exponentSize, random);
        BigInteger twoQ = q.shiftLeft(1);
        BigInteger p;
        do {
            // The largest number of the form 2kq + 1 not above a random number of primeSize bits.
            BigInteger candidate = new BigInteger(primeSize, random).setBit(primeSize - 1);
            p = candidate.subtract(candidate.mod(twoQ)).add(BigInteger.ONE);
        } while (p.bitLength() != primeSize || !p.isProbablePrime(PRIME_CERTAINTY));

        // h^((p - 1) / q) has order q unless it is 1.
        BigInteger cofactor = p.subtract(BigInteger.ONE).divide(q);
        BigInteger g;
        do {
            g = new BigInteger(primeSize - 1, random).modPow(cofactor, p);
        } while (g.compareTo(BigInteger.ONE) <= 0);

        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("DH", "J9JCE"); //$NON-NLS-1$ //$NON-NLS-2$
            parameters.init(new DHParameterSpec(p, g, exponentSize));
            return parameters;
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }
}
