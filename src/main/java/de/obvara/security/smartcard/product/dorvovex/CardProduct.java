package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.ObjectDirectory;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * {@link ICardProduct} implementation for Dorvovex. Since the cards are
 * Pkcs15Applications we derive from Pkcs15CardProduct.
 * 
 */
public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		// The superclass sets up the card info first; the loop depends on its PIN infos and casts
		// each one to PinInfo.
		super.accepted(factory, connection);
		// Every PIN on these cards is given a transport length of 5.
		for (IPinInfo pinInfo : getCardInfo().getPinInfos()) {
			((PinInfo) pinInfo).setTransportLength(5);
		}
	}

	/**
	 * Create a Pkcs15Structure based algorithm to analyse if the card is QSig capable.
	 * This overrides the default behaviour of AbstractCardProduct.
	 * 
	 * @param connection
	 * @return int detected QSig Mode
	 * @throws CardApplicationException
	 *             in case of an error
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
		return getQSigRestriction(pkcs15Structure);
	}

	/**
	 * Returns the key reference of the first private key with non-repudiation usage, or -1 if none
	 * has it.
	 */
	protected int getQSigPrivateKeyInfoRef(Pkcs15Structure pkcs15Structure) {
		ObjectDirectory p15PrivateKeyObjectDirectory = pkcs15Structure.getP15PrivateKeyObjectDirectory();
		for (int i = 0; i < p15PrivateKeyObjectDirectory.size(); i++) {
			PrivateKeyObject p15Object = (PrivateKeyObject) p15PrivateKeyObjectDirectory.getObject(i);
			if (p15Object.getUsage().isNonRepudiation()) {
				// The key attributes are assumed to be RSA; any other type would throw
				// ClassCastException here.
				return ((PrivateRSAKeyAttributes) p15Object.getKeyAttributes()).getKeyInfo().getReference();
			}
		}
		return -1;
	}

	protected int getQSigRestriction(Pkcs15Structure pkcs15Structure) {
		String label = pkcs15Structure.getP15TokenInfo().getLabel();
		// The check ignores case: a token label containing "enterprise" means unrestricted (-1).
		// Every other label gives 1, restricted.
		if (label.toLowerCase().contains("enterprise")) {
			return -1;
		}
		// default: restricted
		return 1;
	}

	@Override
	public boolean isDSIFileUsed() {
		Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
		int privateKeySignRef = getQSigPrivateKeyInfoRef(pkcs15Structure);
		// The qualified signature key reference, possibly -1, picks the supported algorithm entry
		// from the token info.
		AlgorithmInfo info = pkcs15Structure.getP15TokenInfo().getSupportedAlgorithm(privateKeySignRef);
		if (info != null) {
			// 1.2.840.113549.1.1.5 is the PKCS#1 OID for sha1WithRSAEncryption; the DSI file is
			// used only for that algorithm.
			return "1.2.840.113549.1.1.5".equals(info.getAlgId());
		}
		// no algorithm info found
		return false;
	}

}
