package de.obvara.asn1.model;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;

/**
 * Holds a constructed value, a SEQUENCE or a SET (SET OF is encoded in DER
 * order).
 * <p>
 * Children are kept as given; a constructed child read through
 * {@link #getChild(int)} is replaced by its holder so that changes made to it
 * reach this value.
 * </p>
 */
public class ASN1SequenceHolder extends ASN1ValueHolder {

	/**
	 * Children can be raw encodables, holders or ASN1Based views; null slots left by padding are
	 * skipped when encoding.
	 */
	private final List<ASN1Encodable> children = new ArrayList<ASN1Encodable>();

	/**
	 * The primitive this holder was read from, reused while nothing changed.
	 */
	private ASN1Primitive original;

	/**
	 * Only decides between DERSet and DERSequence; the list keeps insertion order, and DERSet
	 * produces the DER order.
	 */
	private boolean set;

	/**
	 * An empty SEQUENCE.
	 */
	public ASN1SequenceHolder() {
		this(false);
	}

	/**
	 * An empty SEQUENCE or SET.
	 */
	public ASN1SequenceHolder(boolean set) {
		super();
		this.set = set;
	}

	public ASN1SequenceHolder(ASN1Sequence sequence) {
		super();
		for (ASN1Encodable child : sequence) {
			children.add(child);
		}
		// Returned by toASN1Primitive while nothing changed, so an unchanged value is not rebuilt.
		original = sequence;
	}

	public ASN1SequenceHolder(ASN1Set asn1Set) {
		super();
		this.set = true;
		for (ASN1Encodable child : asn1Set) {
			children.add(child);
		}
		original = asn1Set;
	}

	@Override
	protected ASN1Encodable basicGetChild(int index) {
		return children.get(index);
	}

	@Override
	protected void basicSetChild(int index, ASN1Encodable child) {
		// Setting past the end pads with null slots; with 1 child, index 3 adds two nulls and then
		// appends.
		while (children.size() < index) {
			children.add(null);
		}
		if (index == children.size()) {
			children.add(child);
		} else {
			children.set(index, child);
		}
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		ASN1Encodable child = children.get(index);
		// A constructed or tagged holder replaces the raw child so that edits made through it get
		// encoded. A primitive child is wrapped afresh on each call and not stored, so changing
		// that holder does not reach this value. An ASN1Based child stays in place.
		ASN1ValueHolder holder = create(child);
		if (holder != child && !(child instanceof ASN1Based)
				&& (holder.isSequence() || holder.isSet() || holder.isTagged())) {
			// keep the holder, so changes to it reach this value
			children.set(index, holder);
		}
		return holder;
	}

	@Override
	public boolean isModified() {
		if (super.isModified()) {
			return true;
		}
		for (ASN1Encodable child : children) {
			if (child instanceof ASN1ValueHolder && ((ASN1ValueHolder) child).isModified()) {
				return true;
			}
			// An ASN1Based child cannot report its changes, so its presence alone forces a
			// rebuild.
			if (child instanceof ASN1Based) {
				// the child may have changed, encode it anew
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSequence() {
		return !set;
	}

	@Override
	public boolean isSet() {
		return set;
	}

	@Override
	public void insertChild(int index, ASN1Encodable child) {
		// At or past the end this becomes setChild at index; a negative index inserts at the
		// front.
		if (index >= children.size()) {
			setChild(index, child);
			return;
		}
		children.add(Math.max(0, index), child);
		setModified();
	}

	@Override
	public void removeChild(int index) {
		// An index out of range throws IndexOutOfBoundsException, unlike getChild, which returns
		// null.
		children.remove(index);
		setModified();
	}

	@Override
	public int size() {
		return children.size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		if (original != null && !isModified()) {
			return original;
		}
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (ASN1Encodable child : children) {
			// Null slots and children that encode to null are left out, so the encoded count can
			// be lower than size().
			if (child != null) {
				ASN1Primitive p = child.toASN1Primitive();
				if (p != null) {
					v.add(p);
				}
			}
		}
		if (set) {
			return new DERSet(v);
		}
		return new DERSequence(v);
	}
}
