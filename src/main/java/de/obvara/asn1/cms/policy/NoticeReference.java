/*
 * Views a two-member SEQUENCE with the organization at child 0 and the SEQUENCE OF INTEGER notice
 * numbers at child 1. New instances are built with both positions present, so the numbers list can
 * be appended to before an organization is set.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * NoticeReference ::= SEQUENCE { organization DisplayText, noticeNumbers
 * SEQUENCE OF INTEGER }
 */
public class NoticeReference extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<NoticeReference> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			// A null placeholder holds index 0, so the numbers list stays at index 1.
			holder.addChild(null);
			holder.addChild(new ASN1SequenceHolder());
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public NoticeReference() {
		super();
	}

	public void addNoticeNumber(int number) {
		// Depends on child 1 being the numbers list, which new instances always have.
		getValueHolder().getChild(1).addChild(new ASN1Integer(number));
	}

	public int[] getNoticeNumbers() {
		ASN1ValueHolder numbers = getValueHolder().getChild(1);
		if (numbers == null) {
			// An absent list yields an empty array.
			return new int[0];
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			// Fails with an exception when a number does not fit in an int, instead of truncating
			// it.
			result[i] = numbers.getChild(i).toDERInteger().intValueExact();
		}
		return result;
	}

	public DisplayText getOrganization() {
		return DisplayText.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setOrganization(DisplayText organization) {
		getValueHolder().setChild(0, organization);
	}
}
