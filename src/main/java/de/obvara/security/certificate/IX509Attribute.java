/*
 * Declares read access to a typed certificate attribute holding one or several values, readable
 * per index as raw bytes or as strings.
 */
package de.obvara.security.certificate;

import java.io.IOException;

public interface IX509Attribute {
	public abstract String getType();

	public abstract int size();

	public abstract byte[] getValue(int index) throws IOException;

	public abstract String getStringValue();

	public abstract String getStringValue(int index);

	public abstract String getLabel();

	public abstract boolean isSingleValue();

	public abstract boolean isMultiValue();

}
