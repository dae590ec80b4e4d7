package de.obvara.asn1.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Holds one ASN.1 value of the model, backed by BouncyCastle's ASN.1 primitives.
 * <p>
 * The plain holder keeps a primitive value. Constructed values are held by
 * {@link ASN1SequenceHolder} (SEQUENCE and SET), tagged values by
 * {@link ASN1TaggedHolder} and {@link ASN1ApplicationSpecificHolder}. Child
 * access ({@link #getChild(int)}, {@link #getNextTyped(int, Class)} ...) works
 * on the constructed content; a plain holder has no children.
 * </p>
 * <p>
 * A holder is itself {@link ASN1Encodable}: it can be put into other holders
 * and BouncyCastle structures, and is encoded from its current state. A holder
 * that was never changed encodes to the primitive it was created from.
 * </p>
 */
public class ASN1ValueHolder implements ASN1Encodable, Iterable<ASN1ValueHolder> {

	/**
	 * Create the holder matching the kind of value. A holder or
	 * {@link ASN1Based} passed in gives its own holder, so changes made through
	 * the result are seen by the original.
	 * 
	 * @param value
	 * @return the holder or null for a null value
	 */
	static public ASN1ValueHolder create(ASN1Encodable value) {
		// A null value gives null, so optional children read with getChild can be passed straight
		// in.
		if (value == null) {
			return null;
		}
		// An existing holder is returned as is, not wrapped, so changes go to the same object.
		if (value instanceof ASN1ValueHolder) {
			return (ASN1ValueHolder) value;
		}
		if (value instanceof ASN1Based) {
			return ((ASN1Based) value).getValueHolder();
		}
		// The choice of holder depends on the primitive form, not on the Java class of the value
		// passed in.
		ASN1Primitive primitive = value.toASN1Primitive();
		if (primitive instanceof ASN1Sequence) {
			return new ASN1SequenceHolder((ASN1Sequence) primitive);
		}
		if (primitive instanceof ASN1Set) {
			// A SET gets the same holder class as a SEQUENCE.
			return new ASN1SequenceHolder((ASN1Set) primitive);
		}
		// Checked before the general tagged case, so application-specific values get their own
		// holder.
		if (primitive instanceof ASN1ApplicationSpecific) {
			return new ASN1ApplicationSpecificHolder((ASN1ApplicationSpecific) primitive);
		}
		if (primitive instanceof ASN1TaggedObject) {
			return new ASN1TaggedHolder((ASN1TaggedObject) primitive);
		}
		// Everything else (INTEGER, strings, OIDs ...) gets a plain holder without children.
		return new ASN1ValueHolder(primitive);
	}

	/**
	 * Set when the value was changed after creation.
	 */
	private boolean modified;

	/**
	 * The implicitly tagged object whose content this holder represents (the
	 * universal type is not known before it is asked for).
	 */
	private ASN1TaggedObject implicitSource;

	/**
	 * May be null; toASN1Primitive then returns null.
	 */
	private ASN1Encodable value;

	/**
	 * For subclasses that keep the content themselves; value stays null.
	 */
	protected ASN1ValueHolder() {
		super();
	}

	public ASN1ValueHolder(ASN1Encodable value) {
		super();
		this.value = value;
	}

	/**
	 * Create the holder for the content of an implicitly tagged object.
	 */
	static ASN1ValueHolder createImplicitContent(ASN1TaggedObject tagged) {
		// The base object as it was parsed, i.e. read as if the tag were explicit.
		ASN1Primitive base = tagged.getBaseObject().toASN1Primitive();
		if (tagged.isExplicit()) {
			// parsed as explicit (one inner element): as IMPLICIT it is a
			// SEQUENCE of this element
			try {
				// Re-reads the tagged content as an implicitly tagged SEQUENCE. If that fails, the
				// parsed element is kept.
				base = tagged.getBaseUniversal(false, org.bouncycastle.asn1.BERTags.SEQUENCE);
			} catch (RuntimeException e) {
				// keep the element
			}
		}
		ASN1ValueHolder holder = create(base);
		// Only a plain holder keeps the tagged source. Its universal type is unknown, so the
		// toDERxxx conversions read it later with getInstance(tagged, false). Constructed holders
		// already know their type.
		if (holder.getClass() == ASN1ValueHolder.class) {
			holder.implicitSource = tagged;
		}
		return holder;
	}

	/**
	 * Append a child to a constructed value.
	 */
	public void addChild(ASN1Encodable child) {
		// Appends at index size(). On a plain holder basicSetChild throws, and the holder is not
		// marked modified.
		setChild(size(), child);
	}

	protected ASN1Encodable basicGetChild(int index) {
		return null;
	}

	protected void basicSetChild(int index, ASN1Encodable child) {
		throw new UnsupportedOperationException("value " + value + " has no children");
	}

	/**
	 * The holder for the child at index, or null when there is none.
	 */
	public ASN1ValueHolder getChild(int index) {
		// An index out of range gives null rather than an exception, so absent trailing OPTIONAL
		// fields read as null.
		if (index < 0 || index >= size()) {
			return null;
		}
		// A child that is already a holder comes back as itself.
		return create(basicGetChild(index));
	}

	/**
	 * The holder of the single content (tagged values); for constructed values
	 * the first child.
	 */
	public ASN1ValueHolder getChild() {
		return getChild(0);
	}

	/**
	 * The first child at or after start that is tagged with context tag
	 * tagNo.
	 */
	public ASN1TaggedHolder getNextTagged(int start, int tagNo) {
		// A negative start counts as 0. Empty slots are skipped.
		for (int i = Math.max(0, start); i < size(); i++) {
			ASN1Encodable child = basicGetChild(i);
			// The check runs on the raw child, so holders are only built for tagged children.
			if (child != null && ASN1Tools.isASN1Tagged(child)) {
				ASN1ValueHolder holder = getChild(i);
				if (holder instanceof ASN1TaggedHolder
						&& ((ASN1TaggedHolder) holder).getTagNo() == tagNo) {
					return (ASN1TaggedHolder) holder;
				}
			}
		}
		return null;
	}

	/**
	 * The content of the first child at or after start tagged with tagNo, read
	 * as explicitly or implicitly tagged.
	 */
	public ASN1ValueHolder getNextTaggedGetChild(int start, int tagNo, boolean explicit) {
		ASN1TaggedHolder tagged = getNextTagged(start, tagNo);
		if (tagged == null) {
			return null;
		}
		// The caller gives the mode because the encoding alone does not tell explicit from
		// implicit tagging.
		tagged.setExplicit(explicit);
		return tagged.getChild();
	}

	/**
	 * The first child at or after start that is not tagged.
	 */
	public ASN1ValueHolder getNextNotTagged(int start) {
		for (int i = Math.max(0, start); i < size(); i++) {
			ASN1Encodable child = basicGetChild(i);
			if (child != null && !ASN1Tools.isASN1Tagged(child)) {
				return getChild(i);
			}
		}
		return null;
	}

	/**
	 * The first child at or after start whose value is of the given ASN.1
	 * type.
	 */
	public ASN1ValueHolder getNextTyped(int start, Class<?> type) {
		for (int i = Math.max(0, start); i < size(); i++) {
			ASN1Encodable child = basicGetChild(i);
			if (child != null && ASN1Tools.isInstanceOf(child, type)) {
				return getChild(i);
			}
		}
		return null;
	}

	/**
	 * The value as a BouncyCastle object.
	 */
	public ASN1Primitive getValue() {
		return toASN1Primitive();
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isSequence() {
		return false;
	}

	public boolean isSet() {
		return false;
	}

	public boolean isTagged() {
		return false;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		// Takes a snapshot. Empty slots are left out, so a position in the iteration can differ
		// from the child index. Changes made after the call are not seen.
		int size = size();
		if (size == 0) {
			return Collections.emptyIterator();
		}
		List<ASN1ValueHolder> list = new ArrayList<ASN1ValueHolder>(size);
		for (int i = 0; i < size; i++) {
			ASN1ValueHolder child = getChild(i);
			if (child != null) {
				list.add(child);
			}
		}
		return list.iterator();
	}

	/**
	 * Insert a child at index, moving the following children.
	 */
	public void insertChild(int index, ASN1Encodable child) {
		throw new UnsupportedOperationException("value " + value + " has no children");
	}

	/**
	 * Remove the child at index.
	 */
	public void removeChild(int index) {
		throw new UnsupportedOperationException("value " + value + " has no children");
	}

	/**
	 * Replace (or append) the child at index; missing children before index
	 * stay empty and are not encoded.
	 */
	public void setChild(int index, ASN1Encodable child) {
		// The set comes first: if it throws, the holder is not marked modified.
		basicSetChild(index, child);
		setModified();
	}

	protected void setModified() {
		modified = true;
	}

	public void setValue(ASN1Encodable value) {
		this.value = value;
		// Drops the tagged source, or the conversions would still read the old content.
		this.implicitSource = null;
		setModified();
	}

	/**
	 * The number of children of a constructed value.
	 */
	public int size() {
		return 0;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// A null value encodes as null.
		return value == null ? null : value.toASN1Primitive();
	}

	public DERBitString toDERBitString() {
		// Implicit content is read through the tagged source so the requested universal type is
		// applied.
		if (implicitSource != null) {
			return DERBitString.getInstance(implicitSource, false);
		}
		ASN1Primitive p = toASN1Primitive();
		if (p instanceof DERBitString) {
			return (DERBitString) p;
		}
		// Other bit string forms are copied into DER with their pad bits. For example, 3 data bits
		// are one byte with pad bits 5.
		ASN1BitString bits = ASN1BitString.getInstance(p);
		return new DERBitString(bits.getBytes(), bits.getPadBits());
	}

	public ASN1Boolean toDERBoolean() {
		if (implicitSource != null) {
			return ASN1Boolean.getInstance(implicitSource, false);
		}
		return ASN1Boolean.getInstance(toASN1Primitive());
	}

	public DERIA5String toDERIA5String() {
		if (implicitSource != null) {
			return DERIA5String.getInstance(implicitSource, false);
		}
		ASN1Primitive p = toASN1Primitive();
		if (p instanceof DERIA5String) {
			return (DERIA5String) p;
		}
		// Other IA5 forms are copied into DER by their string.
		return new DERIA5String(ASN1IA5String.getInstance(p).getString());
	}

	public ASN1Integer toDERInteger() {
		if (implicitSource != null) {
			return ASN1Integer.getInstance(implicitSource, false);
		}
		return ASN1Integer.getInstance(toASN1Primitive());
	}

	public ASN1ObjectIdentifier toDERObjectIdentifier() {
		if (implicitSource != null) {
			return ASN1ObjectIdentifier.getInstance(implicitSource, false);
		}
		return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
	}

	public DEROctetString toDEROctetString() {
		ASN1OctetString octets;
		if (implicitSource != null) {
			octets = ASN1OctetString.getInstance(implicitSource, false);
		} else {
			octets = ASN1OctetString.getInstance(toASN1Primitive());
		}
		// Non-DER forms, e.g. BER constructed, are copied into DER by their octets.
		if (octets instanceof DEROctetString) {
			return (DEROctetString) octets;
		}
		return new DEROctetString(octets.getOctets());
	}

	public DERPrintableString toDERPrintableString() {
		if (implicitSource != null) {
			return DERPrintableString.getInstance(implicitSource, false);
		}
		ASN1Primitive p = toASN1Primitive();
		if (p instanceof DERPrintableString) {
			return (DERPrintableString) p;
		}
		return new DERPrintableString(ASN1PrintableString.getInstance(p).getString());
	}

	public DERUTF8String toDERUTF8String() {
		if (implicitSource != null) {
			return DERUTF8String.getInstance(implicitSource, false);
		}
		ASN1Primitive p = toASN1Primitive();
		if (p instanceof DERUTF8String) {
			return (DERUTF8String) p;
		}
		return new DERUTF8String(ASN1UTF8String.getInstance(p).getString());
	}

	/**
	 * The DER encoding of the current value.
	 */
	public byte[] getEncoded() throws IOException {
		return ASN1Tools.toByteArray(this);
	}

	@Override
	public String toString() {
		// A null value gives the text "null".
		return String.valueOf(toASN1Primitive());
	}
}
