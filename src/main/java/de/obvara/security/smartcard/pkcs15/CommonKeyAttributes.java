/*
 * Models a key's common attributes by mixing cached and on-demand access. The identifier and usage
 * are decoded from children 0 and 1 when the object is created, and their setters update both the
 * field and the child. The other fields are searched by ASN.1 type or tag on each call. Setters
 * write fixed positions 2 to 4, while getters search from index 1 or 2. Absent values become
 * defaults: native is true, the key reference is -1, and the dates and algorithm reference are
 * null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

/**
 *
 *         CommonKeyAttributes ::= SEQUENCE { iD Identifier, usage
 *         KeyUsageFlags, native BOOLEAN DEFAULT TRUE, accessFlags
 *         KeyAccessFlags, keyReference Integer OPTIONAL, startDate
 *         GeneralizedTime OPTIONAL, endDate [0] GeneralizedTime OPTIONAL,
 *         algReference [1] AlgorithmID OPTIONAL }
 */
@SuppressWarnings("serial")
public class CommonKeyAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonKeyAttributes> {
	}

	public static final CommonKeyAttributes.Factory FACTORY = new CommonKeyAttributes.Factory();

	/**
	 * Replaces child 0 and the cached field together, so getIdentifier matches the encoded form.
	 */
	public void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
		getValueHolder().setChild(0, identifier);
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	/**
	 * Filled from child 0 in initializeAfterCreate and replaced only by setIdentifier.
	 */
	private Identifier identifier;

	public KeyUsageFlags getUsage() {
		return usage;
	}

	public void setUsage(KeyUsageFlags usage) {
		this.usage = usage;
		getValueHolder().setChild(1, usage);
	}

	public void setNative(boolean isNative) {
		// Overwrites position 2 directly, while isNative searches for a BOOLEAN starting at index
		// 1.
		getValueHolder().setChild(2, ASN1Boolean.getInstance(isNative));
	}

	public boolean isNative() {
		// The search starts after index 0, which holds the mandatory identifier.
		ASN1ValueHolder child = getValueHolder().getNextTyped(1, ASN1Boolean.class);
		if (child != null) {
			return ((ASN1Boolean) child.toASN1Primitive()).isTrue();
		}
		// An absent BOOLEAN means the ASN.1 default, TRUE.
		return true; // default value
	}

	/**
	 * Filled from child 1 at creation. setUsage updates it together with the encoded child.
	 */
	private KeyUsageFlags usage;

	public KeyAccessFlags getAccessFlags() {
		// Searches from index 2 for the access flags bit string; the factory receives null when
		// none is found.
		return (KeyAccessFlags) KeyAccessFlags.FACTORY.create(getValueHolder().getNextTyped(2, DERBitString.class));
	}

	public void setAccessFlags(KeyAccessFlags flags) {
		// Position 3 follows setNative's use of position 2.
		getValueHolder().setChild(3, flags);
	}

	public int getKeyReference() {
		// The first INTEGER found from index 2 on is taken as the key reference. -1 stands for an
		// absent reference.
		ASN1ValueHolder child = getValueHolder().getNextTyped(2, ASN1Integer.class);
		if (child != null) {
			// The BigInteger is narrowed with intValue. A value above Integer.MAX_VALUE wraps, for
			// example 2147483648 becomes -2147483648.
			return child.toDERInteger().getValue().intValue();
		}
		return -1;
	}

	public void setKeyReference(int keyReference) {
		getValueHolder().setChild(4, new ASN1Integer(keyReference));
	}

	public Date getStartDate() {
		// startDate is the untagged GeneralizedTime. endDate sits inside tag [0] and is fetched
		// separately below.
		ASN1ValueHolder child = getValueHolder().getNextTyped(2, ASN1GeneralizedTime.class);
		if (child != null) {
			try {
				return ((ASN1GeneralizedTime) child.getValue()).getDate();
			} catch (ParseException e) {
				// fail silently
			}
		}
		return null;
	}

	public Date getEndDate() {
		// The inner child of the [0]-tagged element is fetched, because endDate is wrapped in that
		// tag.
		ASN1ValueHolder child = getValueHolder().getNextTaggedGetChild(0, 0, false);
		if (child != null) {
			try {
				return ((ASN1GeneralizedTime) child.getValue()).getDate();
			} catch (ParseException e) {
				// fail silently
			}
		}
		return null;
	}

	public ASN1Primitive getAlgReference() {
		// algReference is tagged [1]. The tagged holder's inner child is returned as a raw ASN.1
		// primitive, not wrapped in a model class.
		ASN1ValueHolder child = getValueHolder().getNextTagged(0, 1);
		if (child != null) {
			return child.getChild().toASN1Primitive();
		}
		return null;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Children 0 and 1 are read unconditionally because iD and usage are mandatory in the
		// schema.
		identifier = (Identifier) Identifier.FACTORY.create(getValueHolder().getChild(0));
		usage = (KeyUsageFlags) KeyUsageFlags.FACTORY.create(getValueHolder().getChild(1));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("id", getIdentifier(), null);
		pp.appendMember("usage", getUsage(), null);
		pp.appendMember("native", isNative(), null);
		pp.appendMember("accessFlags", getAccessFlags(), null);
		pp.appendMember("keyReference", getKeyReference(), null);
		pp.appendMember("startDate", getStartDate(), null);
		pp.appendMember("endDate", getEndDate(), null);
		pp.appendMember("algReference", getAlgReference(), null);
	}

}
