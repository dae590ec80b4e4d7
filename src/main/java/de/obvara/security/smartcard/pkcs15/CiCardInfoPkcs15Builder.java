/*
 * Extends the card info after the base builder has run. It reads the card's PKCS#15 structure
 * through the connection and lets an optionally configured transformer adjust it. It then copies
 * over the PINs and card holder certificates not yet known by id, binds certificates to
 * applications that have no bindings yet, and stores the structure in the card info. A card
 * without such a structure keeps the card info the base builder made.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.CiCardInfo;
import de.obvara.security.smartcard.model.CiCardInfoBuilder;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardApplicationInfo;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a card info from the card's PKCS#15 structure: its PINs and card holder
 * certificates, and bindings of these certificates to the configured applications (by key
 * usage: qualified signature, signature, authentication, decryption).
 */
public class CiCardInfoPkcs15Builder extends CiCardInfoBuilder {

	private final CiCardProduct product;

	private final ICardConnection connection;

	public CiCardInfoPkcs15Builder(CiCardProduct product, ICardConnection connection) {
		this.product = product;
		this.connection = connection;
	}

	protected void applyTransformer(Pkcs15Structure structure) throws ConfigurationException {
		IElement config = product.getConfiguration();
		// The transformer class is named by the transformer attribute of the cia element in the
		// product configuration; without it, nothing is changed.
		IElement cia = config == null ? null : config.element("cia"); //$NON-NLS-1$
		String className = cia == null ? null : cia.attributeValue("transformer", null); //$NON-NLS-1$
		if (className == null) {
			return;
		}
		try {
			// The class is loaded with this builder's class loader and needs an accessible
			// no-argument constructor. Reflection failures and a class of the wrong type become a
			// ConfigurationException.
			IPkcs15StructureTransformer transformer = (IPkcs15StructureTransformer) Class
					.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
			transformer.transform(structure, product, connection);
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConfigurationException("transformer " + className + " not available", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected void bind(CiCardInfo cardInfo, Pkcs15Structure structure) {
		for (ICardApplicationInfo info : cardInfo.getCardApplicationInfos()) {
			// Only CardApplicationInfo entries without bindings are filled, so bindings that are
			// already present are kept.
			if (!(info instanceof CardApplicationInfo) || !info.getBindings().isEmpty()) {
				continue;
			}
			Class<?> type = info.getCardApplicationType();
			List<CardApplicationBinding> bindings = new ArrayList<>();
			for (Pkcs15CardHolderCertificateInfo certificateInfo : structure.getCardHolderCertificateInfos()) {
				KeyUsageFlags usage = structure.getPrivateKeyUsageFlags(certificateInfo.getCertObjId());
				// A certificate whose private key usage is unknown is bound to every application;
				// otherwise isBound decides.
				if (usage == null || isBound(type, usage)) {
					CardApplicationBinding binding = new CardApplicationBinding();
					binding.setCardHolderCertificateInfo(certificateInfo);
					bindings.add(binding);
				}
			}
			((CardApplicationInfo<?>) info).setBindings(bindings);
		}
	}

	/**
	 * A key of <code>usage</code> serves applications of <code>type</code>.
	 */
	protected boolean isBound(Class<?> type, KeyUsageFlags usage) {
		// The checks run in this order, so a type matching several interfaces is judged by the
		// first. A non-repudiation key serves only qualified signature types. A plain sign key
		// serves signature and authentication types. Other types accept any key.
		if (IQSignApplication.class.isAssignableFrom(type)) {
			return usage.isNonRepudiation();
		}
		if (ISignApplication.class.isAssignableFrom(type)) {
			return (usage.isSign() || usage.isSignRecover()) && !usage.isNonRepudiation();
		}
		if (IAuthenticateApplication.class.isAssignableFrom(type)) {
			return (usage.isSign() || usage.isSignRecover()) && !usage.isNonRepudiation();
		}
		if (IDecryptApplication.class.isAssignableFrom(type)) {
			return usage.isDecrypt() || usage.isUnwrap();
		}
		return true;
	}

	@Override
	public void process(CiCardInfo cardInfo) throws ConfigurationException {
		super.process(cardInfo);
		Pkcs15Structure structure = new Pkcs15Structure();
		structure.setPKCS15AID(selector(cardInfo, cardInfo.getPkcs15Name()));
		structure.setApplicationAID(selector(cardInfo, cardInfo.getApplicationName()));
		try {
			// A CardApplicationException means the card has no PKCS#15 structure, so the card info
			// stays unchanged and no structure is stored.
			structure.initialize(product, connection);
		} catch (CardApplicationException e) {
			// no PKCS#15 structure on this card
			return;
		}
		// The transformer runs before anything is copied, so its changes reach the PINs,
		// certificates and bindings.
		applyTransformer(structure);
		for (IPinInfo pinInfo : structure.getPinInfos()) {
			// An entry already in the card info with the same id wins; entries from the structure
			// are only added.
			if (cardInfo.lookupPinInfo(pinInfo.getId()) == null) {
				cardInfo.basicGetPinInfos().add(pinInfo);
			}
		}
		for (ICardCertificateInfo certificateInfo : structure.getCardHolderCertificateInfos()) {
			if (cardInfo.lookupCardCertificateInfo(certificateInfo.getId()) == null) {
				cardInfo.basicGetCardCertificateInfos().add(certificateInfo);
			}
		}
		bind(cardInfo, structure);
		cardInfo.setPkcs15Structure(structure);
	}

	/**
	 * The selector named <code>name</code> in the card info, or a DF name from hex.
	 */
	protected CardFileSelector selector(CiCardInfo cardInfo, String name) {
		// Null or empty names give null. A name is first looked up as a known selector and only
		// otherwise parsed as a hex DF name; text that does not parse gives null.
		if (name == null || name.isEmpty()) {
			return null;
		}
		CardFileSelector selector = cardInfo.lookupFileSelector(name);
		if (selector != null) {
			return selector;
		}
		try {
			return new CardFileName(HexTools.hexStringToBytes(name));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
