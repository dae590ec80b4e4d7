/*
 * Reverses SPUserNoticeQualifierEncoder by parsing the qualifier value as an SPUserNotice and
 * copying its explicit text and notice reference into an SPUserNoticeQualifier.
 * SigPolicyQualifierInfoDecoder picks this decoder for OID 1.2.840.113549.1.9.16.5.2.
 */
package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.policy.SPUserNotice;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;

import java.io.IOException;

/**
 * Decoder for SigPolicyQualifierInfo instances
 * 
 */
public class SigPolicyQualifierInfoUserNoticeDecoder
		implements IASN1Decoder<SPUserNoticeQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoUserNoticeDecoder() {
		super();
	}

	@Override
	public SPUserNoticeQualifier decode(SigPolicyQualifierInfo obj)
			throws IOException {
		SPUserNotice d = (SPUserNotice) SPUserNotice.FACTORY
				.create(obj.getSigQualifier());
		// Parts that are absent stay null, so the result can carry null text, a null reference, or
		// both.
		String explicitText = null;
		if (d.getExplictText() != null) {
			explicitText = d.getExplictText().getText();
		}
		NoticeReference noticeReference = null;
		if (d.getNoticeRef() != null) {
			// The ASN.1 NoticeReference is converted into the model NoticeReference using its
			// organization text and notice numbers.
			de.obvara.asn1.cms.policy.NoticeReference sn = d
					.getNoticeRef();
			noticeReference = new NoticeReference(sn
					.getOrganization().getText(), sn
					.getNoticeNumbers());
		}
		return new SPUserNoticeQualifier((INoticeReference) noticeReference, explicitText);
	}
}
