/*
 * Wraps one ASN.1 Attribute and answers the IX509Attribute queries by handing them to it: the type
 * comes from getAttrType, the raw bytes of a value from ASN1Tools.toByteArray on the value at that
 * index, and the count from size. Subclasses decode values through getAttribute() and build labels
 * from the shared Msg bundle. isMultiValue and isSingleValue both answer false here;
 * AbstractSingleValueAttribute overrides isSingleValue.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * An abstract implementation of {@link IX509Attribute}.
 * <p>
 * Use {@link #getAttribute()} to access the ASN.1 model for the attribute to
 * decode.
 * </p>
 */
public abstract class AbstractX509Attribute implements IX509Attribute {

	/**
	 * Set once by the constructor; every value lookup in this class and its subclasses reads from
	 * it.
	 */
	private Attribute attribute;

	final static protected IMessageBundle Msg = PACKAGE.Messages;

	public AbstractX509Attribute(Attribute attribute) {
		super();
		this.attribute = attribute;
	}

	protected Attribute getAttribute() {
		return attribute;
	}

	@Override
	public String getType() {
		return attribute.getAttrType();
	}

	@Override
	public byte[] getValue(int index) throws IOException {
		ASN1ValueHolder valueHolder = attribute.getAttrValue(index);
		return ASN1Tools.toByteArray(valueHolder);
	}

	@Override
	public boolean isMultiValue() {
		return false;
	}

	@Override
	public boolean isSingleValue() {
		return false;
	}

	@Override
	public int size() {
		return attribute.size();
	}

}
