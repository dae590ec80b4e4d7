/*
 * Advanced signing. basicSign restores a security environment stored on the card, and the card
 * then computes the signature over the data as given. The authentication path comes from the
 * certificate's private key info, and the application path from the card product.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * D-Trust card version 3.1 specific PKCS#15 version of the AdvSignApp
 * interface
 * 
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	@Override
	protected byte[] basicSign(byte[] dataToHash) throws CardApplicationException {
		// The key comes from the card-side security environment 4, not from a key reference sent
		// by the host.
		cmdMseRestore(0x04);
		// The input reaches the card unchanged; no mechanism or padding is applied on the host.
		return cmdPsoComputeDigitalSignature(dataToHash).getData();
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
		// The cast assumes the card product is a Pkcs15CardProduct.
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}

}
