/*
 * Stores an organization and its notice numbers as given; a null number array becomes an empty
 * one, so getNoticeNumbers and toString never see null.
 */
package de.obvara.security.signature.policy;

import java.util.Arrays;

/**
 * The plain {@link INoticeReference}.
 */
public class NoticeReference implements INoticeReference {

	private final String organization;

	private final int[] noticeNumbers;

	public NoticeReference(String organization, int[] noticeNumbers) {
		super();
		this.organization = organization;
		// A non-null array is kept as is, not copied, so later changes by the caller show through
		// getNoticeNumbers.
		this.noticeNumbers = noticeNumbers == null ? new int[0] : noticeNumbers;
	}

	@Override
	public int[] getNoticeNumbers() {
		return noticeNumbers;
	}

	@Override
	public String getOrganization() {
		return organization;
	}

	@Override
	public String toString() {
		return organization + " " + Arrays.toString(noticeNumbers); //$NON-NLS-1$
	}

}
