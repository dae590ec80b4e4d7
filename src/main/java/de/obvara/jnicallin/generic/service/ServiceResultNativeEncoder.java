/*
 * Passes the service result back untouched, with no wrapping or conversion, under the content type
 * native.
 */
package de.obvara.jnicallin.generic.service;

import java.io.IOException;

public class ServiceResultNativeEncoder extends ServiceResultEncoder {

	@Override
	protected Object basicEncode(Object object) throws IOException {
		return object;
	}

	@Override
	public String getContentType() {
		return "native";
	}

}
