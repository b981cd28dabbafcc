/*
 * Checks that each engine listed in the table is registered under its standard type and algorithm
 * name. Each entry is instantiated through Provider.Service.newInstance and its class must be the
 * named class in com.ibm.j9.jce.provider.
 */
package com.ibm.j9.jce.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class J9JCETest {

	@Test
	void everyEngineIsRegisteredUnderItsStandardName() throws Exception {
		Security.addProvider(new J9JCE());
		Provider provider = Security.getProvider("J9JCE");
		// Each row holds the service type, the algorithm and the simple class name. AES, DES,
		// DESede and Blowfish all share AlgorithmParametersIV.
		String[][] engines = {
			{"Cipher", "AES", "BlockCipherAES"}, {"Cipher", "DES", "BlockCipherDES"},
			{"Cipher", "DESede", "BlockCipherDESede"}, {"Cipher", "Blowfish", "BlockCipherBlowfish"},
			{"Mac", "HmacMD5", "MacMD5"}, {"Mac", "HmacSHA1", "MacSHA1"},
			{"KeyPairGenerator", "DH", "KeyPairGeneratorDH"},
			{"AlgorithmParameterGenerator", "DH", "AlgorithmParameterGeneratorDH"},
			{"AlgorithmParameters", "DH", "AlgorithmParametersDH"},
			{"AlgorithmParameters", "PBEWithMD5AndTripleDES", "AlgorithmParametersPBE"},
			{"AlgorithmParameters", "AES", "AlgorithmParametersIV"}, {"AlgorithmParameters", "DES", "AlgorithmParametersIV"},
			{"AlgorithmParameters", "DESede", "AlgorithmParametersIV"}, {"AlgorithmParameters", "Blowfish", "AlgorithmParametersIV"},
			{"SecretKeyFactory", "PBEWithMD5AndTripleDES", "SecretKeyFactoryP5MD5DESede"},
			{"SecretKeyFactory", "DES", "SecretKeyFactoryDES"}, {"SecretKeyFactory", "DESede", "SecretKeyFactoryDESede"},
			{"SecretKeyFactory", "AES", "SecretKeyFactoryAES"}, {"SecretKeyFactory", "Blowfish", "SecretKeyFactoryBlowfish"},
		};
		for (String[] engine : engines) {
			// newInstance(null) is used because these engines take no constructor parameter. If a
			// listed service is absent, getService returns null and the call throws.
			Object instance = provider.getService(engine[0], engine[1]).newInstance(null);
			assertEquals("com.ibm.j9.jce.provider." + engine[2], instance.getClass().getName());
		}
		// A full transformation with mode and padding must still resolve to this provider's DES
		// cipher.
		assertEquals(provider, Cipher.getInstance("DES/CBC/PKCS5Padding", "J9JCE").getProvider());
	}
}
