package com.ibm.j9.jce.provider;

import java.io.IOException;

/**
 * Block padding for BlockCipherSpi. Padding always adds 1 to blockSize bytes, so empty data gets
 * a whole block of padding.
 */
final class Util {

	/**
	 * PKCS#5: n bytes each of value n.
	 */
	static byte[] padPKCS5(byte[] data, int off, int len, int blockSize) {
		int padLen = blockSize - len % blockSize;
		return pad(data, off, len, padLen, (byte) padLen);
	}

	/**
	 * SSL3: the last byte is the padding length less one; the bytes before it hold the same
	 * value.
	 */
	static byte[] padSSL(byte[] data, int off, int len, int blockSize) {
		int padLen = blockSize - len % blockSize;
		return pad(data, off, len, padLen, (byte) (padLen - 1));
	}

	private static byte[] pad(byte[] data, int off, int len, int padLen, byte padByte) {
		byte[] padded = new byte[len + padLen];
		System.arraycopy(data, off, padded, 0, len);
		for (int i = len; i < padded.length; i++) padded[i] = padByte;
		return padded;
	}

	/**
	 * Strips PKCS#5 padding from the last block; every padding byte must hold its count.
	 */
	static byte[] unpadPKCS5(byte[] block, int blockSize) throws IOException {
		int padLen = block[blockSize - 1] & 0xff;
		if (padLen < 1 || padLen > blockSize) throw new IOException();
		for (int i = blockSize - padLen; i < blockSize; i++) {
			if (block[i] != (byte) padLen) throw new IOException();
		}
		return strip(block, blockSize - padLen);
	}

	/**
	 * Strips SSL3 padding from the last block; only its length byte is checked.
	 */
	static byte[] unpadSSL(byte[] block, int blockSize) throws IOException {
		int padLen = (block[blockSize - 1] & 0xff) + 1;
		if (padLen > blockSize) throw new IOException();
		return strip(block, blockSize - padLen);
	}

	private static byte[] strip(byte[] block, int len) {
		byte[] data = new byte[len];
		System.arraycopy(block, 0, data, 0, len);
		return data;
	}
}
