package de.obvara.security.signature.policy;

/**
 * A reference to notices of an organization (RFC 5280 NoticeReference).
 */
public interface INoticeReference {

	/**
	 * NoticeReference returns an empty array, never null, here.
	 */
	public int[] getNoticeNumbers();

	public String getOrganization();

}
