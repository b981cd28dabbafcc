/*
 * Stores password-based encryption parameters, a salt and an iteration count, and converts them
 * between a PBEParameterSpec and a two-element ASN.1 sequence holding the salt bytes and the
 * integer count. An engineInit overload must run before encoding, spec retrieval or
 * engineToString, because those read the salt array directly. Decoded elements of the wrong type
 * are reported as IOException rather than ClassCastException.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
* Implementation of AlgorithmParameters spi for PBE.
* ASN.1 grammar
*
* PBEParameter ::= SEQUENCE { salt OCTET STRING,
*							iterationCount INTEGER }
*/
public final class AlgorithmParametersPBE extends AlgorithmParametersSpi {
	/**
	 * Set by either engineInit overload and encoded as an ASN.1 INTEGER.
	 */
	int iterationCount;
	byte[] salt;

	protected byte[] engineGetEncoded(String format) throws IOException {
		if (format == null || format.equals("ASN.1")) {
			Object[] PBEParameter = new Object [2];
			// The whole salt is encoded, whatever its length.
			byte[] saltParamBytes = new byte [salt.length];
			// The encoder receives a fresh copy rather than the stored salt array.
			System.arraycopy(salt, 0, saltParamBytes, 0, salt.length);
			PBEParameter[0] = saltParamBytes;
			PBEParameter[1] = BigInteger.valueOf(iterationCount);
			return ASN1Encoder.getEncoding(PBEParameter);
		}
		throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
	}
	
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException
	{
		// This is an identity check on the class, so a subclass of PBEParameterSpec is refused.
		if (paramSpec != PBEParameterSpec.class)
			throw new InvalidParameterSpecException();
		
		return new PBEParameterSpec(salt, iterationCount);
	}
	
	protected void engineInit(byte[] params, String format) throws IOException {
		if (format == null || format.equals("ASN.1")) {
			// A ClassCastException means the decoded data was not an array holding a byte string
			// and then an integer, in that order; it is rethrown as IOException with its own
			// message key.
			try {
				Object[] pbeParams = (Object[])ASN1Decoder.getDecoded(params);
				salt = (byte[])pbeParams[0];
				iterationCount = ((BigInteger)pbeParams[1]).intValue();
				return;
			} catch(ClassCastException e) {
				throw new IOException(Msg.getString("JCP003")); //$NON-NLS-1$
			}
		}
		// Unknown formats raise a message different from the malformed-data case above.
		throw new IOException(Msg.getString("JCP002")); //$NON-NLS-1$
	}
	
	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		if (paramSpec instanceof PBEParameterSpec) {
			PBEParameterSpec spec = (PBEParameterSpec)paramSpec;
			// The spec's salt is kept as returned, with no extra copy made here.
			salt = spec.getSalt();
			iterationCount = spec.getIterationCount();
		} else {
			throw new InvalidParameterSpecException();
		}
	}
	
	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Salt:");
		// Each salt byte is printed as a signed decimal; for example, the bytes 0x01 and 0xFF give
		// "[Salt: 1 -1]".
		for (int i = 0; i < salt.length; i++) {
			sb.append(" ");
			sb.append(salt[i]);
		}
		sb.append("]");
		// Salt and count go on separate lines, using the platform line separator.
		sb.append(System.getProperty("line.separator"));
		sb.append("[Iteration count:");
		sb.append(iterationCount);
		sb.append("]");
		return sb.toString();
	}
	
	protected byte[] engineGetEncoded() throws IOException {
		return engineGetEncoded("ASN.1"); //$NON-NLS-1$
	}
	
	protected void engineInit(byte[] params) throws IOException {
		engineInit(params, "ASN.1"); //$NON-NLS-1$
	}
}
