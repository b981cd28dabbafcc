/*
 * Tests the provider's Diffie-Hellman key pair generator, parameter generator and parameter
 * encoding. The provider is registered once before the tests run. Each test gets its engines by
 * the provider name "J9JCE", and the helper checkPair checks the arithmetic of every generated
 * pair. KeyAgreement and KeyFactory are requested without a provider name, so the keys must also
 * work with whichever installed provider supplies those engines. One test sets a system property
 * and clears it in a finally block, so later tests in the same JVM do not see it.
 */
package com.ibm.j9.jce.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiffieHellmanTest {

	@BeforeAll
	static void register() {
		// Security.addProvider returns -1 and changes nothing if a provider of that name is
		// already installed, so each test class can register it again without harm.
		Security.addProvider(new J9JCE());
	}

	/** Checks y = g^x mod p and returns the parameters both keys share. */
	private static DHParameterSpec checkPair(KeyPair pair, int primeSize) {
		DHPublicKey publicKey = (DHPublicKey) pair.getPublic();
		DHPrivateKey privateKey = (DHPrivateKey) pair.getPrivate();
		DHParameterSpec params = publicKey.getParams();
		// The bit length must match exactly, so a prime whose top bit is clear, such as a 2047-bit
		// value asked for as 2048, fails here.
		assertEquals(primeSize, params.getP().bitLength());
		assertEquals(params.getP(), privateKey.getParams().getP());
		assertEquals(params.getG(), privateKey.getParams().getG());
		// Recomputing g^x mod p from the private key and comparing it with y shows that the two
		// keys belong together and to the same group.
		assertEquals(publicKey.getY(), params.getG().modPow(privateKey.getX(), params.getP()));
		return params;
	}

	@Test
	void defaultKeyPairUsesTheBuiltInGroupAndEncodes() throws Exception {
		// No initialize call is made, so the generator's defaults apply: the test expects a
		// 2048-bit prime and a 224-bit private value.
		KeyPair pair = KeyPairGenerator.getInstance("DH", "J9JCE").generateKeyPair();
		checkPair(pair, 2048);
		// A bit length of exactly 224 means the top bit of x is set, not just that x fits in 224
		// bits.
		assertEquals(224, ((DHPrivateKey) pair.getPrivate()).getX().bitLength());
		assertEquals("X.509", pair.getPublic().getFormat());
		// The X.509 encoding is decoded by another provider's KeyFactory and must give back the
		// same public value y.
		DHPublicKey decoded = (DHPublicKey) KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
		assertEquals(((DHPublicKey) pair.getPublic()).getY(), decoded.getY());
	}

	@Test
	void pairsOnGivenParametersAgreeThroughTheJdk() throws Exception {
		AlgorithmParameterGenerator parameterGenerator = AlgorithmParameterGenerator.getInstance("DH", "J9JCE");
		// The 512-bit parameters are accepted when passed as a spec, although initialize(512) by
		// size alone is refused in keySizesAndSpecs.
		parameterGenerator.init(512);
		DHParameterSpec params = parameterGenerator.generateParameters().getParameterSpec(DHParameterSpec.class);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "J9JCE");
		generator.initialize(params);
		KeyPair alice = generator.generateKeyPair();
		KeyPair bob = generator.generateKeyPair();
		assertEquals(params.getP(), checkPair(alice, 512).getP());
		assertEquals(params.getG(), checkPair(bob, 512).getG());

		KeyAgreement aliceAgreement = KeyAgreement.getInstance("DH");
		aliceAgreement.init(alice.getPrivate());
		aliceAgreement.doPhase(bob.getPublic(), true);
		KeyAgreement bobAgreement = KeyAgreement.getInstance("DH");
		bobAgreement.init(bob.getPrivate());
		bobAgreement.doPhase(alice.getPublic(), true);
		// Each side computes g^(ab) mod p from its own private value and the other's public value,
		// so the two byte arrays must be equal.
		assertArrayEquals(aliceAgreement.generateSecret(), bobAgreement.generateSecret());
	}

	@Test
	void keySizesAndSpecs() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "J9JCE");
		generator.initialize(1024);
		checkPair(generator.generateKeyPair(), 1024);

		// The sizes 520 and 512 are refused for different reasons, and the test pins the Msg key
		// of each message, so the two checks must keep separate texts.
		InvalidParameterException notMultiple = assertThrows(InvalidParameterException.class, () -> generator.initialize(520));
		assertEquals(Msg.getString("K01ec"), notMultiple.getMessage());
		InvalidParameterException tooSmall = assertThrows(InvalidParameterException.class, () -> generator.initialize(512));
		assertEquals(Msg.getString("K01ed"), tooSmall.getMessage());
		// A DHGenParameterSpec is refused here, though the parameter generator accepts one in
		// parameterGeneratorMakesPrimeOfTheSize.
		assertThrows(InvalidAlgorithmParameterException.class, () -> generator.initialize(new DHGenParameterSpec(512, 160)));
	}

	@Test
	void javaSideParameterGenerationOnRequest() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", "J9JCE");
		generator.initialize(1024);
		BigInteger builtInPrime = checkPair(generator.generateKeyPair(), 1024).getP();
		// initialize is called again after the property is set, and the test relies on that call
		// to pick up the property.
		System.setProperty("com.ibm.j9.dhRandAlgParamGen", "true");
		try {
			generator.initialize(1024);
			// A new prime, not the built-in 1024-bit group.
			assertNotEquals(builtInPrime, checkPair(generator.generateKeyPair(), 1024).getP());
		} finally {
			System.clearProperty("com.ibm.j9.dhRandAlgParamGen");
		}
	}

	@Test
	void parameterGeneratorMakesPrimeOfTheSize() throws Exception {
		AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("DH", "J9JCE");
		generator.init(1024);
		DHParameterSpec params = generator.generateParameters().getParameterSpec(DHParameterSpec.class);
		assertEquals(1024, params.getP().bitLength());
		// Certainty 64 bounds the chance that a composite passes at 2^-64.
		assertTrue(params.getP().isProbablePrime(64));
		// g must lie strictly between 1 and p.
		assertTrue(params.getG().compareTo(BigInteger.ONE) > 0 && params.getG().compareTo(params.getP()) < 0);
		// When only a size is given, the test expects the private-value length l to be 224.
		assertEquals(224, params.getL());

		// The second argument, 200, is the exponent size, and it comes back as l.
		generator.init(new DHGenParameterSpec(512, 200));
		params = generator.generateParameters().getParameterSpec(DHParameterSpec.class);
		assertEquals(512, params.getP().bitLength());
		assertEquals(200, params.getL());
		// A finished DHParameterSpec is not a generation request, so init refuses it.
		assertThrows(InvalidAlgorithmParameterException.class, () -> generator.init(new DHParameterSpec(BigInteger.TEN, BigInteger.TWO)));
	}

	@Test
	void parametersEncodeLikeTheJdkAndReadBack() throws Exception {
		// The fixed seed gives the same 512-bit prime on every run, so any failure can be
		// reproduced.
		BigInteger p = BigInteger.probablePrime(512, new java.util.Random(3));
		// One spec has l 0 and one has l 160, so the byte-for-byte match with SunJCE covers the
		// optional length both when it is absent and when it is present.
		for (DHParameterSpec spec : new DHParameterSpec[] {new DHParameterSpec(p, BigInteger.TWO), new DHParameterSpec(p, BigInteger.TWO, 160)}) {
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("DH", "J9JCE");
			parameters.init(spec);
			AlgorithmParameters sun = AlgorithmParameters.getInstance("DH", "SunJCE");
			sun.init(spec);
			assertArrayEquals(sun.getEncoded(), parameters.getEncoded());

			AlgorithmParameters copy = AlgorithmParameters.getInstance("DH", "J9JCE");
			copy.init(parameters.getEncoded());
			DHParameterSpec read = copy.getParameterSpec(DHParameterSpec.class);
			assertEquals(spec.getP(), read.getP());
			assertEquals(spec.getG(), read.getG());
			// l must survive decoding in both cases, including 0.
			assertEquals(spec.getL(), read.getL());

			assertThrows(InvalidParameterSpecException.class, () -> copy.getParameterSpec(PBEParameterSpec.class));
			// The named format "RAW" is refused with IOException, both when encoding here and when
			// initializing in the check below.
			assertThrows(IOException.class, () -> parameters.getEncoded("RAW"));
		}
		AlgorithmParameters other = AlgorithmParameters.getInstance("DH", "J9JCE");
		assertThrows(InvalidParameterSpecException.class, () -> other.init(new PBEParameterSpec(new byte[8], 10)));
		assertThrows(IOException.class, () -> other.init(new byte[] {5, 0}, "RAW"));
	}
}
