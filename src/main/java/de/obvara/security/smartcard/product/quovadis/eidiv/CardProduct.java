/*
 * Adapts the generic PKCS#15 card product for this card by overriding isUseCT; accepted only hands
 * off to the parent. isUseCT follows the certificate's object id to its private key. It then
 * follows the key's reference to a supported algorithm in the token info and decides from that
 * algorithm's reference value.
 */
package de.obvara.security.smartcard.product.quovadis.eidiv;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.message.IMessageBundle;

public class CardProduct extends Pkcs15CardProduct {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CardProduct() {
		super();
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		super.accepted(factory, connection);
	}

	@Override
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo ci) {
		// CT is used unless the key's algorithm reference has bit 0x80 set

		boolean useCT = true;
		PrivateKeyObject privateKey = (PrivateKeyObject) getCardInfo()
				.getPkcs15Structure().getP15PrivateKeyObjectDirectory()
				.getObject(ci.getCertObjId());
		if (privateKey != null) {
			int id = ((PrivateRSAKeyAttributes) privateKey.getKeyAttributes())
					.getKeyInfo().getReference();
			if (id != -1) {
				AlgorithmInfo algo = getCardInfo().getPkcs15Structure()
						.getP15TokenInfo().getSupportedAlgorithm(id);
				if (algo != null) {
					int r = algo.getAlgRef();
					// Besides the bit test, the reference must also be positive: 0x02 gives true,
					// 0x81 gives false because 0x81 & 0x80 is 0x80, and 0 gives false.
					useCT = r > 0 && (r & 0x80) == 0;
				}
			}
		}
		return useCT;
	}

}
