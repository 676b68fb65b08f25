/*
 * Marker type that can be created only within the package, through a constructor whose byte
 * argument is ignored.
 */
package com.dalvotro.boxing;

public final class Token {
	private Token() {
	}

	Token(final byte ignored) {
		this();
	}
}
