/*
 * Views a SEQUENCE of two untagged optional members, which are told apart by type: the notice
 * reference is a SEQUENCE and the explicit text is a string. The setters keep the reference first.
 * They replace an existing member of the same kind, or else add a new one.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;

/**
 * SPUserNotice ::= SEQUENCE { noticeRef NoticeReference OPTIONAL, explicitText
 * DisplayText OPTIONAL }
 */
public class SPUserNotice extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SPUserNotice> {
	}

	public static final Factory FACTORY = new Factory();

	public SPUserNotice() {
		super();
	}

	/**
	 * The explicit text or null.
	 */
	public DisplayText getExplictText() {
		for (ASN1ValueHolder child : getValueHolder()) {
			// The first child that is a string type is taken as the text, at whatever position it
			// sits.
			if (child.toASN1Primitive() instanceof ASN1String) {
				return DisplayText.FACTORY.create(child);
			}
		}
		return null;
	}

	/**
	 * The notice reference or null.
	 */
	public NoticeReference getNoticeRef() {
		// Takes the first child of SEQUENCE type from index 0; the factory returns null when there
		// is none.
		return NoticeReference.FACTORY.create(getValueHolder().getNextTyped(0, ASN1Sequence.class));
	}

	public void setExplictText(DisplayText explicitText) {
		ASN1ValueHolder holder = getValueHolder();
		for (int i = 0; i < holder.size(); i++) {
			ASN1ValueHolder child = holder.getChild(i);
			// The first non-null child that is not a SEQUENCE is taken as the current text and
			// replaced; if there is none, the text is appended after any reference.
			if (child != null && !ASN1Tools.isASN1Sequence(child)) {
				holder.setChild(i, explicitText);
				return;
			}
		}
		holder.addChild(explicitText);
	}

	public void setNoticeRef(NoticeReference noticeRef) {
		ASN1ValueHolder holder = getValueHolder();
		ASN1ValueHolder first = holder.getChild(0);
		// An existing reference at index 0 is replaced; otherwise the new one is inserted in
		// front, so [text] becomes [ref, text].
		if (first != null && ASN1Tools.isASN1Sequence(first)) {
			holder.setChild(0, noticeRef);
		} else {
			holder.insertChild(0, noticeRef);
		}
	}
}
