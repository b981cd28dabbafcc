package com.ibm.j9.jce.provider;

import java.security.Provider;

/**
 * The J9JCE provider. A program registers it with Security.addProvider(new J9JCE()) and asks
 * for an engine by its standard name, for example Cipher.getInstance("DES/CBC/PKCS5Padding",
 * "J9JCE").
 */
public final class J9JCE extends Provider {
	private static final String PACKAGE = "com.ibm.j9.jce.provider."; //$NON-NLS-1$
	private static final String[] BLOCK_CIPHERS = {"AES", "DES", "DESede", "Blowfish"};

	public J9JCE() {
		super("J9JCE", "1.0", "J9JCE provider: AES, DES, DESede and Blowfish ciphers, HMAC-MD5 and HMAC-SHA1, Diffie-Hellman, PBE parameters and keys"); //$NON-NLS-1$ //$NON-NLS-2$
		
		for (int i = 0; i < BLOCK_CIPHERS.length; i++) {
			register("Cipher", BLOCK_CIPHERS[i], "BlockCipher" + BLOCK_CIPHERS[i]);
			register("SecretKeyFactory", BLOCK_CIPHERS[i], "SecretKeyFactory" + BLOCK_CIPHERS[i]);
			// BlockCipherSpi.getParameters() looks its IV parameters up under the cipher's name.
			register("AlgorithmParameters", BLOCK_CIPHERS[i], "AlgorithmParametersIV");
		}
		register("Mac", "HmacMD5", "MacMD5");
		register("Mac", "HmacSHA1", "MacSHA1");
		register("KeyPairGenerator", "DH", "KeyPairGeneratorDH");
		register("AlgorithmParameterGenerator", "DH", "AlgorithmParameterGeneratorDH");
		register("AlgorithmParameters", "DH", "AlgorithmParametersDH");
		register("AlgorithmParameters", "PBEWithMD5AndTripleDES", "AlgorithmParametersPBE");
		register("SecretKeyFactory", "PBEWithMD5AndTripleDES", "SecretKeyFactoryP5MD5DESede");
	}

	private void register(String type, String algorithm, String className) {
		put(type + "." + algorithm, PACKAGE + className);
	}
}
