/*
 * Signs data with the card holder's private key on a PKCS#15 card, using one of two card command
 * paths. If the product reports that the key is flagged for decrypt, sign and unwrap, the input is
 * PKCS#1 type 1 padded to the key size and sent through PSO DECIPHER. Otherwise the input goes
 * unchanged to PSO COMPUTE DIGITAL SIGNATURE. Each path sets the key reference through MSE before
 * the PSO command.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

import java.io.IOException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	@Override
	protected byte[] basicSign(final byte[] plain) throws CardApplicationException {
		// The key usage flags of this certificate's private key choose the path; for example, a
		// key flagged only for sign takes the else branch.
		if (((Pkcs15CardProduct) getCardProduct())
				.isUseCT((Pkcs15CardHolderCertificateInfo) getCardHolderCertificate().getInfo())) {
			PKCS1Type1Encoding padding = new PKCS1Type1Encoding();
			// The padded block must match the modulus length, so a 2048-bit key yields a 256-byte
			// encoded block.
			padding.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
			byte[] encoded;
			try {
				encoded = padding.encode(plain);
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			// The MSE command must run before PSO so that the card knows which key to use; 184 is
			// the value the decrypt and authenticate apps also send before PSO DECIPHER.
			cmdMseSetComponentKeyRef(184, getCardHolderCertificate().getPrivateKeyInfo().getReference());
			return cmdPsoDecipher(encoded, 0, 0).getData();
		} else {
			// 182 is the value QSignApp also sends before PSO COMPUTE DIGITAL SIGNATURE.
			cmdMseSetComponentKeyRef(182, getCardHolderCertificate().getPrivateKeyInfo().getReference());
			return cmdPsoComputeDigitalSignature(plain).getData();
		}
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}
}
