/*
 * Decrypts data with a smartcard decrypt application. decryptInit connects the application, stores
 * it under this operation in SmartcardCryptoki and hands it the key's cardholder certificate.
 * decrypt reads it back, sets SPE handling and the certificate, builds a decryptor from the
 * dispatch smartcard device and returns the plaintext bytes. end closes the card connection and
 * removes the stored link. Login operations find the same application through the session's
 * current operation, so the link must stay in place between init and end.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.common.CommonCryptoki;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationDecrypt;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardOperationDecrypt extends OperationDecrypt {

	public SmartcardOperationDecrypt(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * Asks the SmartcardCryptoki to connect the session to an application implementing
	 * IDecryptApplication; the cast fails if getCryptoki is not a SmartcardCryptoki.
	 */
	protected ICardApplication createApplication() throws CryptokiException {
		return ((SmartcardCryptoki) getCryptoki()).connect(getSession(), IDecryptApplication.class);
	}

	@Override
	protected byte[] decrypt() throws CryptokiException {
		// Looks up the certificate for the key set at init; with none, decryption stops with code
		// 48 before the card is touched.
		ICardHolderCertificate certificate = (ICardHolderCertificate) CommonCryptoki.getCertificate(getKey());
		if (certificate == null) {
			throw new CryptokiException("no associated certificate", 48); //$NON-NLS-1$
		}
		try {
			// Reads back the application stored by decryptInit, which is null after end or without
			// init. A CryptokiException thrown inside this try is caught by the general catch
			// below and rewrapped, still with code 48.
			IDecryptApplication cardApplication = (IDecryptApplication) SmartcardCryptoki.getCardApplication(this);
			if (cardApplication == null) {
				throw new CryptokiException(48);
			}
			cardApplication.setEnforceSPE(false);
			// if SPE is disabled, do not try to switch to the cardholder SPE
			cardApplication.setDisableSPE(((SmartcardCryptoki) getCryptoki()).isDisableSPE());
			// Sets the certificate looked up here, even though decryptInit already set one from
			// the init key.
			cardApplication.setCardHolderCertificate(certificate);
			// These named entries are the arguments the created decryptor receives through
			// createApplication.
			IArgs args = Args.create();
			args.put("cardApplication", cardApplication); //$NON-NLS-1$
			args.put("passwordProvider", getPasswordProvider()); //$NON-NLS-1$

			// The decryptor's result is read through its locator into the returned byte array.
			return LocatorTools.getBytes(getDecryptor(args).decrypt(getEncryptedData()).getLocator());
		} catch (SecurityApplicationException e) {
			// Only the cause is checked: cancellation and timeout both give code 80, a failed card
			// authentication gives 160, and anything else gives 48 with the original message.
			Throwable cause = e.getCause();
			if (cause instanceof CardAuthenticationCanceledException) {
				throw new CryptokiException(80);
			}
			if (cause instanceof CardAuthenticationTimeout) {
				throw new CryptokiException(80);
			}
			if (cause instanceof CardAuthenticationException) {
				throw new CryptokiException(160);
			} else {
				throw new CryptokiException("decryption exception (" + e.getMessage() + ")", 48, //$NON-NLS-1$ //$NON-NLS-2$
						e);
			}

		} catch (Exception e) {
			// Any other failure gives code 48, including object creation errors from getDecryptor.
			throw new CryptokiException("decryptor unexpected excpetion (" + e.getMessage() + ")", //$NON-NLS-1$ //$NON-NLS-2$
					48, e);
		}
	}

	/**
	 * The base init runs first, then a fresh application is connected and stored under this
	 * operation; setting the certificate casts it to ICardHolderApplication.
	 */
	@Override
	public void decryptInit(Mechanism mechanism, IObject key) throws CryptokiException {
		super.decryptInit(mechanism, key);
		ICardApplication cardApplication = createApplication();
		SmartcardCryptoki.setCardApplication(this, cardApplication);

		// get the card holder certificate
		ICardHolderCertificate certificate = (ICardHolderCertificate) SmartcardCryptoki.getCertificate(key);
		((ICardHolderApplication) cardApplication).setCardHolderCertificate(certificate);
	}

	/**
	 * Closes the card connection with argument 0 and ignores CardException so cleanup goes on. It
	 * then clears the stored application before the base end runs; with nothing stored, only the
	 * clearing happens.
	 */
	@Override
	public void end() throws CryptokiException {
		ICardApplication cardApplication = SmartcardCryptoki.getCardApplication(this);
		if (cardApplication != null) {
			if (cardApplication.getCardConnection() != null) {
				try {
					cardApplication.getCardConnection().close(0);
				} catch (CardException e) {
					// continue
				}
			}
		}
		SmartcardCryptoki.setCardApplication(this, null);
		super.end();
	}

	/**
	 * Resolves the dispatch smartcard device, creates the application registered under the
	 * IDecryptor interface name, and authenticates it before returning, so authentication failures
	 * reach decrypt as SecurityApplicationException.
	 */
	protected IDecryptor getDecryptor(IArgs args) throws ObjectCreationException, SecurityApplicationException {
		IDevice defaultDeviceProvider = DeviceTools
				.toDevice(DispatchSmartcardDeviceProvider.class, null);
		IDecryptor dec = (IDecryptor) defaultDeviceProvider.createApplication(IDecryptor.class.getName(), args);
		dec.authenticate();
		return dec;
	}

	/**
	 * With a protected authentication path the base provider is skipped; a null result in either
	 * case falls back to PasswordProvider.get().
	 */
	@Override
	protected IPasswordProvider getPasswordProvider() {
		IPasswordProvider result = null;
		if (!((SmartcardCryptoki) getCryptoki()).isProtectedAuthenticationPath()) {
			result = super.getPasswordProvider();
		}
		if (result == null) {
			result = PasswordProvider.get();
		}
		return result;
	}

}
