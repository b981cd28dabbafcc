/*
 * Stand-in for ASN1Decoder of the com.ibm.oti utilities, which cannot be had here. Bouncy
 * Castle's ASN.1 parser reads the DER; a SEQUENCE comes back as Object[], an INTEGER as BigInteger
 * and an OCTET STRING as byte[]. Anything else is an IOException.
 */
package com.ibm.oti.util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public final class ASN1Decoder {

	public static Object getDecoded(byte[] encoding) throws IOException {
		try {
			return fromASN1(ASN1Primitive.fromByteArray(encoding));
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}

	private static Object fromASN1(ASN1Primitive primitive) throws IOException {
		if (primitive instanceof ASN1Integer) return ((ASN1Integer) primitive).getValue();
		if (primitive instanceof ASN1OctetString) return ((ASN1OctetString) primitive).getOctets();
		if (primitive instanceof ASN1Sequence) {
			ASN1Sequence sequence = (ASN1Sequence) primitive;
			Object[] elements = new Object[sequence.size()];
			for (int i = 0; i < elements.length; i++) elements[i] = fromASN1(sequence.getObjectAt(i).toASN1Primitive());
			return elements;
		}
		throw new IOException("Unsupported ASN.1 type: " + primitive);
	}
}
