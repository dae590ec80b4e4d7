package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

/**
 * An implementation of {@link IX509Attribute} supporting only a single attribute
 * value.
 * <p>
 * To specify a type and a form of the SINGLE value of this attribute, override
 * {@link #getStringValue()}. Use {@link #getAttribute()} to access the
 * ASN.1 model for the attribute to decode.
 * </p>
 */
public abstract class AbstractSingleValueAttribute extends
		AbstractX509Attribute {

	public AbstractSingleValueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public boolean isSingleValue() {
		// Overrides the base default of false; subclasses read only the value at index 0.
		return true;
	}

	@Override
	public String getStringValue(int index) {
		// Every index maps to the one value, so callers iterating up to size() get the same string
		// repeatedly.
		return getStringValue();
	}

}
