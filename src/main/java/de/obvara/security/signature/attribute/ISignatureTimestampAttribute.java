/*
 * Attribute type, keyed by the OID constant, that carries an array of timestamps.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.timestamp.ITimestamp;

public interface ISignatureTimestampAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.14";

	public ITimestamp[] getTimestamps();
}
