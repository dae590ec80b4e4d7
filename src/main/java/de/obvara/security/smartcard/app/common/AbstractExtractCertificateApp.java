/*
 * Collects certificates from this application's bindings. The card-holder certificates are built
 * once and cached on first use. getCertificates adds each one's attribute and CA certificates to
 * that set, while getPublicKeyCertificates adds only the CA certificates. Both merge duplicates
 * through a HashSet and return lists in no defined order.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract public class AbstractExtractCertificateApp extends
		CardApplicationAdapter implements IExtractCertificateApplication {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	private Collection<ICardHolderCertificate> cardHolderCertificates;

	/**
	 * This implementation returns null
	 * 
	 * @return null as this method ist not appropriate
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ExtractCertificateApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	@Override
	public List<ICardCertificate> getCertificates() {
		Set<ICardCertificate> set = new HashSet<ICardCertificate>();
		// The card-holder certificates come first. Their attribute and CA certificates are then
		// added to the same set, so a certificate reachable through several holders appears once.
		set.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate publicKeyCertificate : getSupportedCardHolderCertificates()) {
			set.addAll(publicKeyCertificate.getAttributeCertificates());
			set.addAll(publicKeyCertificate.getCACertificates());
		}
		return new ArrayList<ICardCertificate>(set);
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public List<ICardPublicKeyCertificate> getPublicKeyCertificates() {
		Set<ICardPublicKeyCertificate> set = new HashSet<ICardPublicKeyCertificate>();
		// Adding card-holder certificates to a set of public-key certificates compiles only
		// because ICardHolderCertificate is a subtype of ICardPublicKeyCertificate.
		set.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate cardHolderCertificate : getSupportedCardHolderCertificates()) {
			set.addAll(cardHolderCertificate.getCACertificates());
		}
		return new ArrayList<ICardPublicKeyCertificate>(set);
	}

	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The cache is built from getBindings on the first call only, so bindings that change
		// afterwards are not reflected.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(getBindings());
		}
		return cardHolderCertificates;
	}

}
