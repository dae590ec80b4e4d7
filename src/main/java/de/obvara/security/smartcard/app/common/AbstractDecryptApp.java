package de.obvara.security.smartcard.app.common;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

/**
 * Implementation of the {@link IDecryptApplication} manipulation.
 * 
 * 
 */
abstract public class AbstractDecryptApp extends AbstractCardHolderApplication
		implements IDecryptApplication {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Subclasses implement this method to perform the real card command(s).
	 * 
	 * @param encryptedData
	 *            The data to decrypt
	 * 
	 * @return The clear text
	 * 
	 * @throws CardApplicationException
	 */
	abstract protected byte[] basicDecrypt(byte[] encryptedData)
			throws CardApplicationException;

	/**
	 * 
	 * @param data
	 * @param mechanism
	 * @return
	 * @throws CardApplicationException
	 */
	protected byte[] createPSOOutput(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		String encoding = mechanism.getOutputEncodingAlgorithmName();
		// A missing encoding is treated as "Raw": the card output is returned unchanged.
		if (encoding == null) {
			return data;
		}
		if ("Raw".equals(encoding)) { //$NON-NLS-1$
			return data;
		} else if ("PKCS1Type2".equals(encoding)) { //$NON-NLS-1$
			// PKCS#1 v1.5 type 2 padding is stripped here; a malformed padding surfaces as a
			// CardApplicationException.
			PKCS1Type2Encoding decoder = new PKCS1Type2Encoding();
			try {
				return decoder.decode(data);
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		// Any other encoding name is rejected rather than passing undecoded data on.
		throw new CardApplicationException(
				"encoding " + encoding + " not supported");
	}

	@Override
	final public byte[] decrypt(byte[] encryptedData)
			throws CardApplicationException {
		// Authentication runs outside the try, so a failed login neither counts as a use nor
		// triggers the reset and cleanup below.
		authenticate();
		try {
			incUseCount();
			return basicDecrypt(encryptedData);
		} catch (CardApplicationException e) {
			// A card failure resets the security state so the next call authenticates again.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

	/**
	 * 
	 * @return The encryption algorithm name of the selected key, or else of the
	 *         first bound key
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		// Returns from the first binding only; returns null when there is no selected certificate
		// and no binding.
		for (CardApplicationBinding binding : getBindings()) {
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "DecryptApp";//$NON-NLS-1$
	}

	/**
	 * The list of encryption algorithms supported across all bindings
	 * 
	 * @return The list of supported encryption algorithms
	 * 
	 */
	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		Set<String> result = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			result.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName());
		}
		return result;
	}

	/**
	 * Get the global restriction flags
	 * 
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction count is read once at initialization, from the card product's global
		// setting.
		setRestrictionCount(getCardProduct().getGlobalRestriction(
				getCardConnection()));
	}

}
