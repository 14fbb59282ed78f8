package com.renmevex.decodecertutils.utils;

import java.math.BigInteger;

public class NumberFormat {

	/**
	 * A hexadecimal number (no "0x") as a decimal string.
	 */
	public static String baseFormat(String hex) {
		return new BigInteger(hex.trim(), 16).toString(10);
	}
}
