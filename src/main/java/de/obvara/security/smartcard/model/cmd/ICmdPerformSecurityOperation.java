package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * PERFORM SECURITY OPERATION (INS 2A).
 */
public interface ICmdPerformSecurityOperation extends ICommand {

	public RequestAPDU createComputeDigitalSignature(byte[] data);

	/**
	 * COMPUTE DIGITAL SIGNATURE; <code>onCard</code> != 0 signs the hash uploaded before.
	 */
	public RequestAPDU createComputeDigitalSignature(byte[] hash, int onCard);

	public RequestAPDU createDecipher(byte[] cipher, int paddingIndicator, int onCard);

	/**
	 * Uploads the hash that a later COMPUTE DIGITAL SIGNATURE with onCard != 0 then signs.
	 */
	public RequestAPDU createHashUpload(byte[] hash);

	public RequestAPDU createVerifyCertificate(byte[] certificate);
}
