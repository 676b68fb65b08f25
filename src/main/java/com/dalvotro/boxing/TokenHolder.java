/*
 * Creates one Token when the class is initialized and exposes it as INSTANCE.
 */
package com.dalvotro.boxing;

final class TokenHolder {
	public static final Token INSTANCE;

	static {
		INSTANCE = new Token((byte) 0);
	}
}
