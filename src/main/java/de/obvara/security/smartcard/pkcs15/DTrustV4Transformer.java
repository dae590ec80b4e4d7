/*
 * Adjusts a parsed PKCS#15 structure for cards identified by their token label. When the label
 * matches, the authentication object with id 2 has its authId replaced by the single byte 7. Only
 * the token info and the authentication object directory are used. The application factory and
 * card connection arguments are not read.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;

import java.util.regex.Pattern;

import org.bouncycastle.asn1.DEROctetString;

/**
 * A pkcs15 transformer that sets the authentication id of the authentication
 * object with id 2 to 7 for D-Trust / D-Sign cards of version 4.1 and 4.4.
 *
 */
public class DTrustV4Transformer implements IPkcs15StructureTransformer {

	@Override
	public void transform(Pkcs15Structure pkcs15Structure,
			ICardApplicationFactory applicationFactory, ICardConnection card) {

		final CardInfo p15TokenInfo = pkcs15Structure.getP15TokenInfo();
		// Without token info there is no label to test, so the structure is left unchanged.
		if (p15TokenInfo == null) {
			return;
		}

		final String label = p15TokenInfo.getLabel();
		// The match is case-insensitive. For example, "D-Sign Card 4.1" matches through .*d-sign,
		// and "D-TRUST Card 4.4" matches through the d-trust branch, which must start the label.
		if (!Pattern.matches("(?i)(.*(d-sign)|(d-trust)).*(4\\.[14]).*", label)) {
			return;
		}

		final AuthenticationObject apin = (AuthenticationObject) pkcs15Structure
				.getP15AuthenticationObjectDirectory()
				.getObject(new byte[] { 2 });

		// A card without an authentication object with id 2 is left as is.
		if (apin != null) {
			// The new authId is a one-byte OCTET STRING. setAuthId writes it only over an existing
			// OCTET STRING child.
			IdentifierOctetString authID = (IdentifierOctetString) IdentifierOctetString.FACTORY
					.create(new DEROctetString(new byte[] { 7 }));
			apin.getCommonAuthenticationObjectAttributes()
					.setAuthId(authID);
		}
	}
}
