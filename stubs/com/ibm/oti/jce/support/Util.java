/*
 * Stand-in for Util of the com.ibm.oti JCE support classes, which cannot be had here: the array
 * comparisons that the keys call, handed on to java.util.Arrays.
 */
package com.ibm.oti.jce.support;

import java.util.Arrays;

public final class Util {

	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static boolean equals(char[] a, char[] b) {
		return Arrays.equals(a, b);
	}
}
