/*
 * Builds the transport PIN codec by cloning the PIN's own codec and setting its block size,
 * maximum characters and new-PIN insertion offset to 6.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.common.CommonPinCodec;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	@Override
	protected CommonPinCodec getTransportPinCodec() {
		CommonPinCodec pinCodec = (CommonPinCodec) getPinInfo().getPinCodec()
				.clone();
		pinCodec.setBlockSize(6);
		pinCodec.setMaxCharacters(6);
		pinCodec.setInsertionOffsetNew(6);
		return pinCodec;
	}
}
