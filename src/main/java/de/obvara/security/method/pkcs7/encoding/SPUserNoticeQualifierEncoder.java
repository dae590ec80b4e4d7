/*
 * Builds the SPUserNotice value for a user-notice policy qualifier, which the base encoder pairs
 * with the qualifier's OID. Explicit text and the notice reference are each optional and are set
 * only when the source value is non-null.
 */
package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.cms.policy.DisplayText;
import de.obvara.asn1.cms.policy.NoticeReference;
import de.obvara.asn1.cms.policy.SPUserNotice;
import de.obvara.security.signature.policy.common.ISPUserNoticeQualifier;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Encoder class for {@link SPUserNoticeQualifier} values
 * 
 */
public class SPUserNoticeQualifierEncoder extends
		SigPolicyQualifierInfoEncoder<ISPUserNoticeQualifier> {

	public SPUserNoticeQualifierEncoder() {
		super();
	}

	@SuppressWarnings("restriction")
	@Override
	protected ASN1Encodable encodeQualifier(ISPUserNoticeQualifier obj) {
		SPUserNotice notice = (SPUserNotice) SPUserNotice.FACTORY
				.createNew();
		// A null explicit text leaves that field unset in the notice.
		if (obj.getExplicitText() != null) {
			DisplayText displayText = (DisplayText) DisplayText.FACTORY
					.createNew();
			displayText.setText(obj.getExplicitText());
			notice.setExplictText(displayText);
		}
		if (obj.getNoticeReference() != null) {
			NoticeReference noticeReference = (NoticeReference) NoticeReference.FACTORY
					.createNew();
			// The organization is wrapped in DisplayText, and notice numbers are copied in order:
			// for example, [1, 3] adds 1 and then 3, while an empty array gives a reference with
			// no numbers.
			DisplayText organization = (DisplayText) DisplayText.FACTORY
					.createNew();
			organization.setText(obj.getNoticeReference().getOrganization());
			noticeReference.setOrganization(organization);
			int[] noticeNumbers = obj.getNoticeReference().getNoticeNumbers();
			for (int num : noticeNumbers) {
				noticeReference.addNoticeNumber(num);
			}
			notice.setNoticeRef(noticeReference);
		}
		return notice;
	}
}
