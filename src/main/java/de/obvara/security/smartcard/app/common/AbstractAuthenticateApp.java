/*
 * Provides the base for card applications that sign a challenge after the card holder
 * authenticates. sign authenticates, counts one use, hands the card-specific work to basicSign,
 * and resets the security state if the card operation fails. Its finally step runs cleanup, which
 * also resets the state once the use count reaches the restriction count. initialize takes the
 * maximum challenge length from configuration and the restriction count from the card product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.PostConstruct;

/**
 * Base class for all authenticate applications.
 * <p/>
 */
public abstract class AbstractAuthenticateApp extends AbstractCardHolderApplication
		implements IAuthenticateApplication {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * the maximum challenge length in bytes
	 */
	private int maximumChallengeLength = 64;

	/**
	 * Subclasses implement the card commands here; within this class it is reached only through
	 * sign, after authentication and use counting.
	 */
	abstract protected byte[] basicSign(byte[] challenge) throws CardApplicationException;

	/**
	 * Return the msg code prefix to be used for the prompt messages.
	 *
	 * @return The msg code prefix to be used for the prompt messages.
	 */
	@Override
	protected String getMsgPromptCodePrefix() {
		return "AuthenticateApp";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.smartcard.model.app.CardApplicationAdapter#
	 * getCardApplicationType()
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	@Override
	public String getEncryptionAlgorithmName() {
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo().getEncryptionAlgorithmName();
		}
		// With no active certificate, the first binding's private key algorithm stands in; the
		// result is null when there are no bindings.
		Iterator<CardApplicationBinding> it = getBindings().iterator();
		if (it.hasNext()) {
			CardApplicationBinding binding = it.next();
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo().getEncryptionAlgorithmName();
		}
		return null;
	}

	/**
	 * @return Returns the maximumChallengeLength.
	 */
	@Override
	public int getMaximumChallengeLength() {
		return maximumChallengeLength;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * @return The supported encryption algorithm names.
	 */

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// A set drops duplicates, so two bindings with RSA keys yield a single "RSA" entry.
		Set<String> result = new HashSet<>();
		for (CardApplicationBinding binding : getBindings()) {
			result.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo().getEncryptionAlgorithmName());
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#initialize
	 * ()
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The current value, 64 unless set earlier, is the fallback when the configuration has no
		// "maxChallenge" entry.
		setMaximumChallengeLength(
				ElementTools.getInt(getConfiguration(), "maxChallenge", getMaximumChallengeLength()));
		// A restriction count of -1 disables the reset in basicOperationCleanup.
		setRestrictionCount(getCardProduct().getGlobalRestriction(getCardConnection()));
	}

	/**
	 * @param maximumChallengeLength
	 *            The maximumChallengeLength to set.
	 */
	public void setMaximumChallengeLength(int maximumChallengeLength) {
		this.maximumChallengeLength = maximumChallengeLength;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.IAuthenticateApplication#sign
	 * (byte[])
	 */
	@Override
	public final byte[] sign(byte[] challenge) throws CardApplicationException {
		authenticate();
		try {
			// The use is counted before basicSign runs, so a failed signature still uses one up.
			// With a restriction count of 3, cleanup after the third call resets the state whether
			// or not that call succeeded.
			incUseCount();
			return basicSign(challenge);
		} catch (CardApplicationException e) {
			// Only CardApplicationException triggers this reset; other exceptions skip it but
			// still reach the cleanup.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
