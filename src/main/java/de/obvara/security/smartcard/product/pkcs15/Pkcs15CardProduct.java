/*
 * Models a card product that is accepted only when a PKCS#15 structure could be built for it. Card
 * info is first initialized by the superclass, then filled by CiCardInfoPkcs15Builder, and the
 * resulting structure is then used to answer application paths, property matching and key usage
 * queries. Once a card is accepted, the structure receives the product's message bundle.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.CiCardInfo;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CiCardInfoPkcs15Builder;
import de.obvara.security.smartcard.pkcs15.KeyUsageFlags;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.component.ConfigurationException;

import java.util.regex.Pattern;

public class Pkcs15CardProduct extends CiCardProduct {

	@Override
	public boolean accept(ICardProductFactory factory, ICardConnection cardConnection) throws CardApplicationException {

		if (!super.accept(factory, cardConnection)) {
			return false;
		}
		// A card that passes the generic checks is still refused if no PKCS#15 structure was
		// found.
		return getCardInfo().getPkcs15Structure() != null;
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection cardConnection) throws CardApplicationException {
		super.accepted(factory, cardConnection);
		// The structure gets the message bundle only after the superclass has finished its own
		// acceptance.
		getPkcs15Structure().setMessageBundle(getMessageBundle());
	}

	@Override
	public boolean acceptProperty(ICardProductFactory factory, ICardConnection cardConnection, String name, String re)
			throws CardApplicationException {
		// Pattern.matches needs the whole label to match the regex, so "ABC" does not match "B".
		if ("pkcs15.tokenInfo.label".equals(name)) {
			try {
				Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
				if (pkcs15Structure == null) {
					return false;
				}
				String label = pkcs15Structure.getP15TokenInfo().getLabel();
				return Pattern.matches(re, label);
			} catch (Exception e) {
				// Any failure, such as a null label or a malformed regex, counts as no match and
				// does not throw.
				return false;
			}
		}
		else if("certificate.issuer.name".equals(name)) {
			try {
				Pkcs15Structure pkcs15Structure = getCardInfo().getPkcs15Structure();
				// Only the first certificate that can be created is compared, and its result is
				// returned even when later certificates might match.
				for (ICardHolderCertificateInfo certInfo : pkcs15Structure.getCardHolderCertificateInfos()) {
					CardHolderCertificate cert = CardHolderCertificate.create(this, cardConnection, certInfo);
					if(null != cert) {
						return Pattern.matches(re, cert.getIssuerX500Principal().toString());
					}
				}
				// This is reached when there are no certificate infos or none could be created.
				return false;
			}
			catch (Exception e) {
				return false;
			}
		}
		// Other property names are left to the superclass.
		return super.acceptProperty(factory, cardConnection, name, re);
	}

	public CardFileSelector getApplicationPath() {
		return getPkcs15Structure().getApplicationPath();
	}

	public Pkcs15Structure getPkcs15Structure() {
		return getCardInfo().getPkcs15Structure();
	}

	@Override
	protected void initializeCardInfo(ICardConnection cardConnection, CiCardInfo cardInfo) throws ConfigurationException {
		super.initializeCardInfo(cardConnection, cardInfo);
		CiCardInfoPkcs15Builder builder = new CiCardInfoPkcs15Builder(this, cardConnection);
		builder.process(cardInfo);
	}

	public boolean isDSIFileUsed() {
		// Always false in this class, so QSignApp does not switch to DSI mode for this product.
		return false;
	}

	public boolean isUseCT(Pkcs15CardHolderCertificateInfo info) {
		// TODO Erstmal hier so gehandled. Sollte aber eher in der Klasse
		// implementiert sein.
		KeyUsageFlags flags = getPkcs15Structure().getPrivateKeyUsageFlags(info.getCertObjId());
		// All three flags must be set; a key flagged only for decrypt and sign returns false.
		return flags.isDecrypt() && flags.isSign() && flags.isUnwrap();
	}
}
