/*
 * Stand-in for ASN1Encoder of the com.ibm.oti utilities, which cannot be had here. DER comes from
 * Bouncy Castle's ASN.1 classes: Object[] is a SEQUENCE, BigInteger an INTEGER and byte[] an
 * OCTET STRING, nested as the caller nests them.
 */
package com.ibm.oti.util;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public final class ASN1Encoder {

	public static byte[] getEncoding(Object object) throws IOException {
		return toASN1(object).toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	private static ASN1Encodable toASN1(Object object) throws IOException {
		if (object instanceof BigInteger) return new ASN1Integer((BigInteger) object);
		if (object instanceof byte[]) return new DEROctetString((byte[]) object);
		if (object instanceof Object[]) {
			Object[] elements = (Object[]) object;
			ASN1Encodable[] encodables = new ASN1Encodable[elements.length];
			for (int i = 0; i < elements.length; i++) encodables[i] = toASN1(elements[i]);
			return new DERSequence(encodables);
		}
		throw new IOException("No ASN.1 type for " + object);
	}
}
