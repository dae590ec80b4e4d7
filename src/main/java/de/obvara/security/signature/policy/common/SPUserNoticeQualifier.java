/*
 * Holds an optional notice reference and optional explicit text and renders them as localised text
 * through the package message bundle. getStringValue picks a singular or plural message key from
 * the count of notice numbers and ends each part with a line separator.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class SPUserNoticeQualifier extends CommonQualifier implements
		ISPUserNoticeQualifier {

	private INoticeReference noticeReference;

	private String explicitText;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SPUserNoticeQualifier(INoticeReference noticeReference,
			String explicitText) {
		super();
		this.noticeReference = noticeReference;
		this.explicitText = explicitText;
	}

	@Override
	public String getOID() {
		// The same OID that SPUserNoticeQualifierFactory reports.
		return "1.2.840.113549.1.9.16.5.2";
	}

	/**
	 * @return the noticeReference
	 */
	@Override
	public INoticeReference getNoticeReference() {
		return noticeReference;
	}

	/**
	 * @return the explicitText
	 */
	@Override
	public String getExplicitText() {
		return explicitText;
	}

	@Override
	public String getStringValue() {
		// With neither part set, the result is an empty string.
		StringBuilder sb = new StringBuilder();
		if (getNoticeReference() != null) {
			String organization = getNoticeReference().getOrganization();
			String nNumbers = toString(getNoticeReference().getNoticeNumbers());
			String key = "SPUserNoticeQualifier.NoticeReference";
			// For example, numbers {4, 9} are rendered as "4, 9" and use the "N" key, while a
			// single number uses the plain key.
			if (getNoticeReference().getNoticeNumbers().length > 1) {
				key = "SPUserNoticeQualifier.NoticeReferenceN";
			}
			sb.append(Msg.getString(key,
					organization, nNumbers)).append(StringTools.LS);
		}
		if (getExplicitText() != null) {
			sb.append(getExplicitText()).append(StringTools.LS);
		}
		return sb.toString();
	}

	protected String toString(int[] items) {
		// Separates items with ", " and adds nothing after the last; an empty array gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			sb.append(items[i]);
			if (i < items.length - 1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPUserNoticeQualifier.Label");
	}
}
