package de.obvara.security.signature.attribute;

import java.util.Date;

/**
 * The claimed signing time.
 */
public interface ISigningTimeAttribute extends IAttribute {

	/**
	 * The time as the signer claims it.
	 */
	public Date getTime();

}
