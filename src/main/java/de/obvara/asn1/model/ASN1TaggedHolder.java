package de.obvara.asn1.model;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Holds a tagged value (context specific unless a subclass says otherwise).
 * <p>
 * Whether the content is read as explicitly or implicitly tagged is set with
 * {@link #setExplicit(boolean)}; a value read from an encoding starts with the
 * way it was parsed. Indexed child access works on the content.
 * </p>
 */
public class ASN1TaggedHolder extends ASN1ValueHolder {

	private ASN1Encodable content;

	/**
	 * Cache of the holder for the content; setChild drops it, and so does setExplicit while it
	 * holds no edits.
	 */
	private ASN1ValueHolder contentHolder;

	private boolean explicit;

	/**
	 * The tagged object read from an encoding, reused while nothing changed.
	 */
	private ASN1TaggedObject source;

	private final int tagClass;

	private final int tagNo;

	public ASN1TaggedHolder(ASN1TaggedObject source) {
		this(source, source.getTagClass());
	}

	protected ASN1TaggedHolder(ASN1TaggedObject source, int tagClass) {
		super();
		this.source = source;
		this.tagClass = tagClass;
		this.tagNo = source.getTagNo();
		// Starts with the tagging of the parse; callers that know the type reset it with
		// setExplicit.
		this.explicit = source.isExplicit();
	}

	public ASN1TaggedHolder(boolean explicit, int tagNo, ASN1Encodable content) {
		this(explicit, BERTags.CONTEXT_SPECIFIC, tagNo, content);
	}

	protected ASN1TaggedHolder(boolean explicit, int tagClass, int tagNo, ASN1Encodable content) {
		super();
		this.explicit = explicit;
		this.tagClass = tagClass;
		this.tagNo = tagNo;
		this.content = content;
	}

	@Override
	protected ASN1Encodable basicGetChild(int index) {
		ASN1ValueHolder holder = getChild();
		return holder == null ? null : holder.basicGetChild(index);
	}

	@Override
	protected void basicSetChild(int index, ASN1Encodable child) {
		// With neither content nor source, getChild is null and this throws NullPointerException,
		// as do the other indexed changes.
		getChild().basicSetChild(index, child);
	}

	/**
	 * The holder of the tagged content.
	 */
	@Override
	public ASN1ValueHolder getChild() {
		if (contentHolder == null) {
			if (content != null) {
				contentHolder = create(content);
			} else if (source != null) {
				if (explicit) {
					// Explicit: the base object is the complete inner value with its own tag.
					contentHolder = create(source.getBaseObject());
				} else {
					// Implicit: the content carries no tag of its own and must be rebuilt from the
					// tagged object.
					contentHolder = createImplicitContent(source);
				}
			}
		}
		return contentHolder;
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		ASN1ValueHolder holder = getChild();
		return holder == null ? null : holder.getChild(index);
	}

	/**
	 * The content as set with {@link #setChild(ASN1Encodable)}, null for a
	 * value read from an encoding.
	 */
	public ASN1Encodable getContent() {
		return content;
	}

	public int getTagClass() {
		return tagClass;
	}

	public int getTagNo() {
		return tagNo;
	}

	public boolean isExplicit() {
		return explicit;
	}

	@Override
	public boolean isModified() {
		// An ASN1Based content cannot report its changes, so it always counts as modified.
		return super.isModified() || content instanceof ASN1Based
				|| (contentHolder != null && contentHolder.isModified());
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	@Override
	public void insertChild(int index, ASN1Encodable child) {
		getChild().insertChild(index, child);
	}

	@Override
	public void removeChild(int index) {
		getChild().removeChild(index);
	}

	/**
	 * Replace the tagged content.
	 */
	public void setChild(ASN1Encodable child) {
		this.content = child;
		this.contentHolder = null;
		// Without a source the parsed object is never reused; the content is encoded with the
		// current tagging.
		this.source = null;
		setModified();
	}

	@Override
	public void setChild(int index, ASN1Encodable child) {
		getChild().setChild(index, child);
	}

	/**
	 * Read (and write) the content as explicitly or implicitly tagged.
	 */
	public void setExplicit(boolean explicit) {
		if (this.explicit != explicit) {
			this.explicit = explicit;
			// A content holder built from the source is dropped only while it holds no edits, so
			// it is rebuilt under the new tagging. An edited holder, or one built from set
			// content, is kept and then written under the new tagging.
			if (source != null && content == null && (contentHolder == null || !contentHolder.isModified())) {
				contentHolder = null;
			}
		}
	}

	@Override
	public int size() {
		ASN1ValueHolder holder = getChild();
		return holder == null ? 0 : holder.size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// setExplicit does not mark the value modified, so an unchanged parsed value returns its
		// source with the tagging it was parsed with.
		if (source != null && !isModified()) {
			return source;
		}
		ASN1ValueHolder holder = getChild();
		ASN1Primitive inner = holder == null ? null : holder.toASN1Primitive();
		return createTagged(explicit, tagNo, inner);
	}

	/**
	 * Override point for other tag classes; ASN1ApplicationSpecificHolder builds an APPLICATION
	 * tag here.
	 */
	protected ASN1Primitive createTagged(boolean explicit, int tagNo, ASN1Primitive inner) {
		return new DERTaggedObject(explicit, tagClass, tagNo, inner);
	}
}
