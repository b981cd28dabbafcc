package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
* Implementation of the AlgorithmParameters SPI for the IV of the block ciphers, registered for
* AES, DES, DESede and Blowfish; BlockCipherSpi.getParameters() creates it.
* ASN.1 grammar
*
* IV ::= OCTET STRING
*/
public final class AlgorithmParametersIV extends AlgorithmParametersSpi {
	byte[] iv;

	protected byte[] engineGetEncoded(String format) throws IOException {
		// A null format is taken as ASN.1.
		if (format == null || format.equals("ASN.1")) {
			return ASN1Encoder.getEncoding(iv);
		}
		throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException
	{
		// Identity check: only IvParameterSpec itself is accepted.
		if (paramSpec != IvParameterSpec.class)
			throw new InvalidParameterSpecException();

		return new IvParameterSpec(iv);
	}

	protected void engineInit(byte[] params, String format) throws IOException {
		if (format == null || format.equals("ASN.1")) {
			try {
				iv = (byte[])ASN1Decoder.getDecoded(params);
				return;
			} catch(ClassCastException e) {
				throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
			}
		}
		throw new IOException(Msg.getString("JCP002")); //$NON-NLS-1$
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		if (paramSpec instanceof IvParameterSpec) {
			iv = ((IvParameterSpec)paramSpec).getIV();
		} else {
			throw new InvalidParameterSpecException();
		}
	}

	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[IV:");
		// Bytes print as signed decimals, as AlgorithmParametersPBE prints its salt.
		for (int i = 0; i < iv.length; i++) {
			sb.append(" ");
			sb.append(iv[i]);
		}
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
