/*
 * Marker type constructible only within the package, via a constructor that ignores its byte
 * argument.
 */
package com.dalvotro.boxing;

public final class Token2 {
	private Token2() {
	}

	Token2(final byte ignored) {
		this();
	}
}
