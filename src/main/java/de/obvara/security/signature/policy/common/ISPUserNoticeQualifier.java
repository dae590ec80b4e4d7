package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.IQualifier;

/**
 * The qualifier giving a user notice for the signature policy.
 */
public interface ISPUserNoticeQualifier extends IQualifier {

	/**
	 * Free text; the notice reference below points to numbered notices instead.
	 */
	public String getExplicitText();

	public INoticeReference getNoticeReference();

}
