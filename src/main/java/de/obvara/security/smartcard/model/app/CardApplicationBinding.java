package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.IMechanism;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a card holder certificate (and the mechanisms to use with its key) to a card
 * application. Without own mechanisms the key's mechanisms apply.
 */
public class CardApplicationBinding {

	private ICardHolderCertificateInfo cardHolderCertificateInfo;

	private List<IMechanism> mechanisms;

	public CardApplicationBinding() {
		super();
	}

	public ICardHolderCertificateInfo getCardHolderCertificateInfo() {
		return cardHolderCertificateInfo;
	}

	public List<IMechanism> getMechanisms() {
		// Own mechanisms win even when set to an empty list; only null falls back to the key's
		// mechanisms.
		if (mechanisms != null) {
			return mechanisms;
		}
		if (cardHolderCertificateInfo != null && cardHolderCertificateInfo.getPrivateKeyInfo() != null) {
			return cardHolderCertificateInfo.getPrivateKeyInfo().getMechanisms();
		}
		// With neither own nor key mechanisms, each call returns a new empty list, so adding to it
		// stores nothing.
		return new ArrayList<>();
	}

	public void setCardHolderCertificateInfo(ICardHolderCertificateInfo cardHolderCertificateInfo) {
		this.cardHolderCertificateInfo = cardHolderCertificateInfo;
	}

	public void setMechanisms(List<IMechanism> mechanisms) {
		this.mechanisms = mechanisms;
	}
}
