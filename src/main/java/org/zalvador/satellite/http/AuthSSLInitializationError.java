/*
 * Unchecked Error type with an optional message, so callers need not declare or catch it.
 */
package org.zalvador.satellite.http;

public class AuthSSLInitializationError extends Error {
	private static final long serialVersionUID = 1L;

	public AuthSSLInitializationError() {
		super();
	}

	public AuthSSLInitializationError(String message) {
		super(message);
	}
}
