/*
 * Advanced signature application that signs by selecting the card holder's private key with MSE
 * SET (template 0xA4, algorithm reference 2) and then passing the data to INTERNAL AUTHENTICATE.
 */
package de.obvara.security.smartcard.product.chambersign.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * A basic advanced signature app
 *
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	@Override
	protected byte[] basicSign(byte[] toBeSigned) throws CardApplicationException {
		cmdMseSetComponentKeyRefAlgoRef(
				0xA4,
				getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				2);
		// The expected response length is the key size in bytes, e.g. 2048 / 8 = 256 for a
		// 2048-bit key.
		return cmdInternalAuthenticate(toBeSigned,
				getCardHolderCertificate().getKeyBitSize() / 8).getData();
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
		// This cast requires the card product to be a Pkcs15CardProduct; any other product throws
		// a ClassCastException.
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}

}
