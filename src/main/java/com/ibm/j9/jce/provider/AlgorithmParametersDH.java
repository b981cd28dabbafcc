/*
 * Holds Diffie-Hellman domain parameters (prime P, base G and an optional private value length)
 * and converts them between a DHParameterSpec and an ASN.1 sequence encoding. Either engineInit
 * overload fills the three fields, and engineGetEncoded, engineGetParameterSpec and engineToString
 * read them back, so an init call must come first. A private value length of zero means the
 * optional third element is absent: it is left out when encoding, and decoding a two-element
 * sequence does not set it.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
* Implementation of the AlgorithmParameters SPI for the Diffie-Hellman(PKCS#3) algorithm.
* ASN.1 grammar
*
* DHParameter ::= SEQUENCE {prime INTEGER, -- p,
*						    base INTEGER, -- g,
*						    privateValueLength INTEGER OPTIONAL }
*/
public final class AlgorithmParametersDH extends AlgorithmParametersSpi {
	private BigInteger P;
	private BigInteger G;
	private int privateValueLength;
	
	protected byte[] engineGetEncoded(String format) throws IOException {
		if (format == null || format.equals("ASN.1")) {
			Object[] parameterStruct = null;
			// Zero counts as absent, so the sequence then has only {P, G}; for example, l = 160
			// gives the three elements {P, G, 160}.
			if (privateValueLength != 0) {
				parameterStruct = new Object [3];
				parameterStruct[2] = BigInteger.valueOf(privateValueLength);
			} else {
				parameterStruct = new Object [2];
			}
			parameterStruct[0] = P;
			parameterStruct[1] = G;
			return ASN1Encoder.getEncoding(parameterStruct);
		}
		// Any format other than null or ASN.1 is rejected here.
		throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
	}
	
	protected AlgorithmParameterSpec engineGetParameterSpec( Class paramSpec)
		throws InvalidParameterSpecException
	{
		// This is an identity check on the class, so only DHParameterSpec itself is accepted and a
		// subclass is refused.
		if (paramSpec != DHParameterSpec.class)
			throw new InvalidParameterSpecException();
		
		return new DHParameterSpec(P, G, privateValueLength);
	}

	protected void engineInit(byte[] params, String format) throws IOException {
		if (format == null || format.equals("ASN.1")) {
			// The decoder's result is cast to an element array, and P and G are taken from its
			// first two positions.
			Object[] paramStruct = (Object[])ASN1Decoder.getDecoded(params);
			P = (BigInteger)paramStruct[0];
			G = (BigInteger)paramStruct[1];
			// The optional length is read only when a third element is present; otherwise the
			// field keeps whatever value it already had.
			if (paramStruct.length == 3) {
				privateValueLength = ((BigInteger)paramStruct[2]).intValue();
			}
			return;
		}
		throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
	}
	
	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		if (paramSpec instanceof DHParameterSpec) {
			DHParameterSpec spec = (DHParameterSpec)paramSpec;
			G = spec.getG();
			P = spec.getP();
			privateValueLength = spec.getL();
		} else {
			throw new InvalidParameterSpecException();
		}
	}
	
	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("G = ");
		sb.append(G);
		sb.append("; P = ");
		sb.append(P);
		sb.append("; l = ");
		sb.append(privateValueLength);
		return sb.toString();
	}
	/**
	 * The no-format forms default to ASN.1.
	 */
	protected byte[] engineGetEncoded() throws IOException {
		return engineGetEncoded("ASN.1"); //$NON-NLS-1$
	}
	protected void engineInit(byte[] params) throws IOException {
		engineInit(params, "ASN.1"); //$NON-NLS-1$
	}
}
