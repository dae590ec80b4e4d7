/*
 * Authentication composite that forwards each query to the selected member application, and falls
 * back to the first registered member when none is selected. The restriction count is the
 * exception: without a selection it combines all members. Signing has no fallback and needs a
 * member to be selected first.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This {@link IAuthenticateApplication} is a composite of other
 * {@link IAuthenticateApplication} which can be switched into by using
 * {@link #selectCardHolderApplication(String)}.
 * 
 */
public class CompositeAuthenticateApp extends
		AbstractCompositeCardHolderApplication implements IAuthenticateApplication {

	public CompositeAuthenticateApp() {
		super();
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "AuthenticateApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	public String getEncryptionAlgorithmName() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getEncryptionAlgorithmName();
		}
		// The fallback uses whichever member the collection iterator yields first; with no members
		// the result is null.
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	public int getMaximumChallengeLength() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getMaximumChallengeLength();
		}
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getMaximumChallengeLength();
		}
		// Zero when there is no selection and no member.
		return 0;
	}

	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// -1 means no member reports a positive count, since zero and negative counts are skipped.
		// Example: members with counts 3, 0 and 5 give 3, the smallest positive value.
		int count = -1;
		for (ICardHolderApplication application : getCardHolderApplications()) {
			if (((IAuthenticateApplication) application).getRestrictionCount() > 0) {
				if (count == -1
						|| count > ((IAuthenticateApplication) application)
								.getRestrictionCount()) {
					count = ((IAuthenticateApplication) application)
							.getRestrictionCount();
				}
			}
		}
		return count;
	}

	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getSupportedEncryptionAlgorithmNames();
		}
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getSupportedEncryptionAlgorithmNames();
		}
		// With no members an empty immutable list is returned, not null.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Throws IllegalStateException rather than CardApplicationException when no member is
	 * selected, so callers must select a member first.
	 */
	public byte[] sign(byte[] message) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.sign(message);
		}
		// TODO select app!
		throw new IllegalStateException("no application selected");
	}

}
