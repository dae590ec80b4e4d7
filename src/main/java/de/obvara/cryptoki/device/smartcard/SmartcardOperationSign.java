/*
 * Signs data with a smartcard sign application. signInit connects the application, stores it under
 * this operation in SmartcardCryptoki and gives it the key's cardholder certificate. sign reads it
 * back, sets SPE handling and the certificate, builds a signer from the dispatch smartcard device
 * and signs the message from createMessage. end closes the card connection and removes the stored
 * link, which context-specific login also depends on.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationSign;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.ISignApplication;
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
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardOperationSign extends OperationSign {

	public SmartcardOperationSign(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * Connects the session to an application implementing ISignApplication through
	 * SmartcardCryptoki.
	 */
	protected ICardApplication createApplication() throws CryptokiException {
		SmartcardCryptoki cryptoki = (SmartcardCryptoki) getCryptoki();
		return cryptoki.connect(getSession(), ISignApplication.class);
	}

	/**
	 * Closes the connection with argument 0 and swallows CardException. It clears the stored
	 * application before the base end, and with nothing stored it only clears.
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
	 * With a protected authentication path the base provider is not asked; a null result falls
	 * back to PasswordProvider.get().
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

	/**
	 * Creates the application registered under the ISigner interface name on the dispatch
	 * smartcard device and authenticates it before returning it.
	 */
	protected ISigner getSigner(IArgs args) throws ObjectCreationException, SecurityApplicationException {
		IDevice defaultDeviceProvider = DeviceTools
				.toDevice(DispatchSmartcardDeviceProvider.class, null);
		ISigner signer = (ISigner) defaultDeviceProvider.createApplication(ISigner.class.getName(), args);
		signer.authenticate();
		return signer;
	}

	@Override
	protected byte[] sign() throws CryptokiException {
		// With no certificate for the init key, signing fails with code 48 before any card access.
		ICardHolderCertificate certificate = (ICardHolderCertificate) SmartcardCryptoki.getCertificate(getKey());
		if (certificate == null) {
			throw new CryptokiException("no associated certificate", 48); //$NON-NLS-1$
		}
		try {
			// The application comes from signInit; a missing one throws code 48, which the
			// CryptokiException catch below passes on unchanged.
			ISignApplication cardApplication = (ISignApplication) SmartcardCryptoki.getCardApplication(this);
			if (cardApplication == null) {
				throw new CryptokiException(48);
			}
			cardApplication.setEnforceSPE(false);
			// if SPE is disabled, do not try to switch to the cardholder SPE
			cardApplication.setDisableSPE(((SmartcardCryptoki) getCryptoki()).isDisableSPE());
			// Sets the certificate looked up here, on top of the one set in signInit.
			cardApplication.setCardHolderCertificate(certificate);
			IArgs args = Args.create();
			args.put("cardApplication", cardApplication); //$NON-NLS-1$
			args.put("passwordProvider", getPasswordProvider()); //$NON-NLS-1$
			// Asks the signer to leave the certificate path out of the signature.
			args.put("includeCertificatePath", false); //$NON-NLS-1$
			return getSigner(args).sign(createMessage());
		} catch (SecurityApplicationException e) {
			// Cancellation and timeout map to code 80, failed card authentication to 160, other
			// causes to 48 with the message.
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
				throw new CryptokiException("signer exception (" + e.getMessage() + ")", 48, //$NON-NLS-1$ //$NON-NLS-2$
						e);
			}
		} catch (CryptokiException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptokiException("signer unexpected exception (" + e.getMessage() + ")", //$NON-NLS-1$ //$NON-NLS-2$
					48, e);
		}
	}

	/**
	 * The base init runs first; setting the certificate casts the new application to
	 * ICardHolderApplication.
	 */
	@Override
	public void signInit(Mechanism mechanism, IObject key) throws CryptokiException {
		super.signInit(mechanism, key);
		ICardApplication cardApplication = createApplication();
		SmartcardCryptoki.setCardApplication(this, cardApplication);

		// get the card holder certificate
		ICardHolderCertificate certificate = (ICardHolderCertificate) SmartcardCryptoki.getCertificate(key);
		((ICardHolderApplication) cardApplication).setCardHolderCertificate(certificate);
	}

}
