package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF
 * AttributeValue }
 * <p>
 * The subclasses are the typed views of the well known attributes; a new
 * instance made by their factory carries the type OID of the attribute. Values
 * are counted by {@link #size()}.
 * </p>
 */
public abstract class Attribute extends ASN1Based {

	/**
	 * The factory of an attribute class; abstract attributes are read as
	 * {@link AttributeAny}.
	 * 
	 * @param <T>
	 */
	public static class Factory<T extends Attribute> extends ASN1Based.Factory<T> {

		private final String attrType;

		public Factory() {
			this(null);
		}

		/**
		 * @param attrType
		 *            the type OID of new attributes
		 */
		public Factory(String attrType) {
			super();
			this.attrType = attrType;
		}

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			// A factory without a type leaves slot 0 empty, so the value SET is at index 1 until
			// setAttrType is called.
			holder.addChild(attrType == null ? null : new ASN1ObjectIdentifier(attrType));
			holder.addChild(new ASN1SequenceHolder(true));
			return holder;
		}

		/**
		 * The type OID of the attributes made, null for any type.
		 */
		public String getAttributeType() {
			return attrType;
		}

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value) {
			// Abstract attribute classes, Attribute itself included, cannot be instantiated, so
			// reading through their factory yields AttributeAny; the result is null for a concrete
			// class.
			if (java.lang.reflect.Modifier.isAbstract(getType().getModifiers())) {
				return AttributeAny.FACTORY;
			}
			return null;
		}
	}

	public static final Factory<Attribute> FACTORY = new Factory<Attribute>();

	protected Attribute() {
		super();
	}

	/**
	 * Append a value.
	 */
	public void addAttrValue(ASN1Encodable value) {
		getAttrValues().addChild(value);
	}

	/**
	 * The type OID.
	 */
	public String getAttrType() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The value at index or null.
	 */
	public ASN1ValueHolder getAttrValue(int index) {
		return getAttrValues().getChild(index);
	}

	/**
	 * The holder of the SET of values.
	 */
	protected ASN1ValueHolder getAttrValues() {
		ASN1ValueHolder values = getValueHolder().getChild(1);
		// Made on demand, so even reads such as size or getAttrValue write an empty value SET into
		// an attribute that had none.
		if (values == null) {
			values = new ASN1SequenceHolder(true);
			getValueHolder().setChild(1, values);
		}
		return values;
	}

	/**
	 * Create a typed view for each value.
	 */
	protected <T extends ASN1Based> List<T> getAttrValues(ASN1Based.Factory<T> factory) {
		List<T> result = new ArrayList<T>();
		for (ASN1ValueHolder value : getAttrValues()) {
			// Each value, in stored order, gets its own view from the given factory.
			result.add(factory.create(value));
		}
		return result;
	}

	public void setAttrType(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}

	/**
	 * Replace (or append) the value at index.
	 */
	public void setAttrValue(int index, ASN1Encodable value) {
		getAttrValues().setChild(index, value);
	}

	/**
	 * The number of values.
	 */
	@Override
	public int size() {
		// Counts the values in the SET, not the two members of the SEQUENCE.
		return getAttrValues().size();
	}
}
