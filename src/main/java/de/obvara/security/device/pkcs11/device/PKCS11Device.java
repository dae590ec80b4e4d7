/*
 * Represents one slot of a PKCS#11 module as a device whose principals are loaded lazily the first
 * time they are needed. The principals come from a selection strategy that asks the device's
 * certificate provider, which is itself created on first use. Replacing the provider clears the
 * loaded flag, so the principals are listed again on the next access. For signer and authenticator
 * application descriptors, the device registers PKCS#11 factories bound to itself.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pkcs11.authenticate.PKCS11AuthenticatorFactory;
import de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProviderImpl;
import de.obvara.security.device.pkcs11.signing.PKCS11SignerFactory;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

@FactoredBy(factory = PKCS11DeviceProvider.class)
public class PKCS11Device extends CommonDevice<PKCS11DeviceProvider> {
	/**
	 * @category I18N
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal");

	/**
	 * @category YALF
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The certificateProvider used to identify the principals available for
	 * this device.
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * Set to true after the certificateProvider has been initialized. You may
	 * need to re-initialize it in case of e.g. a card change (card reader).
	 * Therefore this is not simply set during initialization of the principals.
	 */
	private boolean loaded = false;

	/**
	 * The PKCS11 {@link PKCS11Slot} associated with this device.
	 */
	private final PKCS11Slot slot;

	/**
	 * A strategy to determine which principals are available for this device.
	 */
	private final IPrincipalSelectionStrategy principalSelector;

	protected PKCS11Device(PKCS11DeviceProvider factory, PKCS11Slot slot) {
		// The default id joins module name and slot id without a separator; for example, module
		// "m" with slot 3 gives "m3".
		this(factory, slot, slot.getModule().getModuleName() + slot.getId());

	}

	protected PKCS11Device(PKCS11DeviceProvider factory, PKCS11Slot slot,
			String id) {
		super(factory, id);
		this.slot = slot;
		// Principal selection is fixed to the certificate-provider strategy for every device built
		// by these constructors.
		principalSelector = new CertificateProviderPrincipalSelectionStrategy();
	}

	public IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		PKCS11Principal principal = new PKCS11Principal(this,
				certificate.getSerialNumber().toString(), certificate);
		principal.setKeyOwner(true);
		return principal;
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		// loaded is set even when listing failed, so a PKCS#11 error leaves an empty principal
		// list until the certificate provider is replaced.
		if (!loaded) {
			List<IPrincipal> principals = null;
			try {
				principals = principalSelector.listPrincipals(this);
			} catch (PKCS11Exception e) {
				Log.log(Level.SEVERE,
						"PKCS#11 error: " + e.getLocalizedMessage(), e);
				principals = Collections.emptyList();
			}
			loaded = true;
			setPrincipals(principals);
		}
	}

	public ICertificateProvider getCertificateProvider() {
		// Created lazily through the setter, which also resets loaded so principals are listed
		// with the new provider.
		if (certificateProvider == null) {
			setCertificateProvider(new PKCS11CertificateProviderImpl(this));
		}
		return certificateProvider;
	}

	public PKCS11Slot getSlot() {
		return slot;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor factory) {
		super.initSecurityApplication(factory);
		// Types are compared by identity, so only descriptors typed exactly ISigner or
		// IAuthenticator get PKCS#11 factories; other types keep whatever the superclass set up.
		if (factory.getType() == ISigner.class) {
			CommonSecurityApplicationFactory signerFactory = new PKCS11SignerFactory();
			signerFactory.setDevice(this);
			signerFactory.setDescriptor(factory);
			registerFactory(ISigner.class, signerFactory);
		} else if (factory.getType() == IAuthenticator.class) {
			CommonSecurityApplicationFactory authenticatorFactory = new PKCS11AuthenticatorFactory();
			authenticatorFactory.setDevice(this);
			authenticatorFactory.setDescriptor(factory);
			registerFactory(IAuthenticator.class, authenticatorFactory);
		}
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		// Forces ensurePrincipalsAvailable to list principals again on its next call.
		loaded = false;
	}

}
