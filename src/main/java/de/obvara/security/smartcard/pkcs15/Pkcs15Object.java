package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A PKCS#15 object: SEQUENCE { commonObjectAttributes, classAttributes, subClassAttributes [0]
 * OPTIONAL, typeAttributes [1] }.
 */
public abstract class Pkcs15Object extends ASN1Based {

	/**
	 * The factory of PKCS#15 objects; subclasses choose the concrete type.
	 */
	public static class Factory<T extends Pkcs15Object> extends ASN1Based.Factory<T> {
	}

	private CommonObjectAttributes commonObjectAttributes;

	protected Pkcs15Object() {
		super();
	}

	/**
	 * The class attributes (second member).
	 */
	protected ASN1ValueHolder baseGetClassAttributes() {
		// A holder with only the common object attributes has no class attributes, so null is
		// returned.
		return getValueHolder().size() > 1 ? getValueHolder().getChild(1) : null;
	}

	/**
	 * The sub class attributes (content of [0]), or <code>null</code>.
	 */
	protected ASN1ValueHolder baseGetSubClassAttributes() {
		// The search starts at 2, past the common and class attributes, so neither can be mistaken
		// for a tagged member.
		return getValueHolder().getNextTaggedGetChild(2, 0, true);
	}

	/**
	 * The type attributes (content of [1]).
	 */
	protected ASN1ValueHolder baseGetTypeAttributes() {
		return getValueHolder().getNextTaggedGetChild(2, 1, true);
	}

	protected void baseSetClassAttributes(ASN1ValueHolder value) {
		// After initializeAfterCreateNew the holder has one child, so the first call appends at
		// position 1 and later calls replace it.
		if (getValueHolder().size() > 1) {
			getValueHolder().setChild(1, value);
		} else {
			getValueHolder().addChild(value);
		}
	}

	protected void baseSetSubClassAttributes(ASN1ValueHolder value) {
		// Subclass attributes [0] go to position 2, so they stay before the type attributes [1].
		setTaggedMember(2, 0, true, value, 2);
	}

	protected void baseSetTypeAttributes(ASN1ValueHolder value) {
		setTaggedMember(2, 1, true, value, getValueHolder().size());
	}

	public abstract ASN1Based getClassAttributes();

	public CommonObjectAttributes getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

	/**
	 * The identifier of the object (from its class attributes).
	 */
	public abstract Identifier getIdentifier();

	/**
	 * The label of the object, or <code>null</code>.
	 */
	public String getLabel() {
		return commonObjectAttributes == null ? null : commonObjectAttributes.getLabel();
	}

	public abstract ASN1Based getSubClassAttributes();

	public abstract ASN1Based getTypeAttributes();

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Position 0 is always read as the common object attributes, so a created object must have
		// at least one member.
		commonObjectAttributes = CommonObjectAttributes.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		commonObjectAttributes = CommonObjectAttributes.FACTORY.createNew();
		// The new common attributes are added first so that they occupy position 0, as
		// initializeAfterCreate expects.
		getValueHolder().addChild(commonObjectAttributes.getValueHolder());
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("commonObjectAttributes", getCommonObjectAttributes(), null); //$NON-NLS-1$
		pp.appendMember("classAttributes", getClassAttributes(), null); //$NON-NLS-1$
		pp.appendMember("subClassAttributes", getSubClassAttributes(), null); //$NON-NLS-1$
		pp.appendMember("typeAttributes", getTypeAttributes(), null); //$NON-NLS-1$
	}
}
