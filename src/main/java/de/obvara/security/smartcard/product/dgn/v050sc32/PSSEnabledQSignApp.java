/*
 * Produces qualified signatures by sending card commands in a fixed order: a preset
 * security-environment command for the hash template, a security-environment command for the
 * detected mechanism and private key reference, a hash upload, and a compute-signature command.
 * Only the "DST" mechanism is offered to detection. After base initialization, the app takes its
 * restriction count from the card product.
 */
package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

import javax.annotation.PostConstruct;

/**
 * Sign application for signatures per PSS.
 * 
 * 
 */
public class PSSEnabledQSignApp extends AbstractSignApp implements
		IQSignApplication {

	public PSSEnabledQSignApp() {
		super();
	}
	
	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		
		// MSE SET for the hash template
		sendRequest(null, new RequestAPDU(HexTools.hexStringToBytes("00 22 41 AA 04 89 02 14 30")));
		cmdMseSetTemplate(mechanism, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		
		cmdPsoHashUpload(parseDigest(digest).getBytes());
		
		// The digest was uploaded by the previous command, so the compute command carries no data
		// and the signature is the response data.
		return cmdPsoComputeDigitalSignature(new byte[0]).getData();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	protected String[] getMechanismPrecedence() {
		return new String[]{"DST"};
	}
	
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		int restrictionCount = getCardProduct().getQSigRestriction(getCardConnection());
		setRestrictionCount(restrictionCount);
	}
	
	
}
