/*
 * Holds a signing time given at construction and returns it unchanged from getTime; a null time is
 * stored as given.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import java.util.Date;

/**
 * The plain {@link ISigningTimeAttribute}.
 */
public class SigningTimeAttribute implements ISigningTimeAttribute {

	private final Date time;

	public SigningTimeAttribute(Date time) {
		super();
		this.time = time;
	}

	@Override
	public Date getTime() {
		return time;
	}

}
