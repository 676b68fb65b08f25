/*
 * Creates a single Token2 at class initialization and publishes it as INSTANCE.
 */
package com.dalvotro.boxing;

final class TokenHolder2 {
	public static final Token2 INSTANCE;

	static {
		INSTANCE = new Token2((byte) 0);
	}
}
