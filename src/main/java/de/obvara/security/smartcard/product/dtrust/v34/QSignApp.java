/*
 * Performs restricted qualified signatures with one fixed mechanism. initialize takes the
 * signature restriction count from the card product, runs the inherited setup, limits hashing to
 * SHA-256 and stores a mechanism with raw input and PSS output. basicSign reads that stored
 * mechanism, restores security environment 0x09 and sends a PSO COMPUTE DIGITAL SIGNATURE as an
 * extended-length APDU, returning the response data. initialize must run before signing, since
 * until then the mechanism is null and basicSign throws.
 */
package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import javax.annotation.PostConstruct;

/**
 * The {@link ICardApplication} implementation for restricted D-Trust Sign 3.4
 * qualified electronic signature operation.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication, IAdvSignApplication {

	/**
	 * Set only through setMechanism, which initialize calls; null before initialization.
	 */
	private Mechanism mechanism;

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		IMechanism detectMechanism = detectMechanism();
		// Reached only when initialize has not stored a mechanism, because detectMechanism just
		// returns the field.
		if (detectMechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getHashAlgorithmName());
		}
		//
		// Restore security environment 0x09 for this operation.
		cmdMseRestore(0x09);
		//
		// The PSO, this prepares the input according to the previously
		// identified mechanism and sends it to the card for processing.
		ResponseAPDU pso = cmdPsoComputeDigitalSignature(createPSOInput(message, detectMechanism));
		// The response data is returned as the signature with no status word check in this method.
		return pso.getData();
	}

	@Override
	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] input) throws CardApplicationException {
		ICmdPerformSecurityOperation command = getCommand(ICmdPerformSecurityOperation.class);
		// Setting the extended flag before sending lets the encoded input exceed the 255-byte
		// limit of a short APDU.
		RequestAPDU requestAPDU = command.createComputeDigitalSignature(input);
		//
		// use an extended length APDU
		requestAPDU.setExtendedApdu(true);
		return sendRequest(command, requestAPDU);
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		return getMechanism();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}

	protected Mechanism getMechanism() {
		return mechanism;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
		super.initialize();
		// Set after the inherited initialize, so it replaces any hash list that step may have set.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);

		// This local shadows the field; no security environment is set on it because basicSign
		// restores 0x09 itself.
		Mechanism mechanism = new Mechanism();
		mechanism.setHashAlgorithmNames("SHA256");
		// ISO7816
		mechanism.setId("dst");
		mechanism.setOperation("DST");
		mechanism.setInputEncodingAlgorithmName("Raw");
		mechanism.setOutputEncodingAlgorithmName("PSS");
		setMechanism(mechanism);
	}

	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}
}
