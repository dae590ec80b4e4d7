/*
 * Typed C long that holds the native session handle value acquired by openSession. Its constructor
 * is protected, so only this package or subclasses create it.
 */
package de.obvara.security.device.multisign.nativec;

import de.obvara.nativec.api.CLong;

public class SSS_SessionHandle extends CLong {

	protected SSS_SessionHandle(long value) {
		super(value);
	}
}
