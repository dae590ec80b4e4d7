/*
 * Base for one signature. signInit checks the key's sign flag and login state, and picks an
 * optional digester from the mechanism. signUpdate collects input. sign or signFinal runs the
 * subclass's sign() once and caches the result. Subclasses get the data to sign from
 * createMessage, which hashes the input for digest-based mechanisms and passes it through
 * unchanged for type 1. The signature length estimate uses the key size of the certificate linked
 * to the key.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationSign;
import de.obvara.cryptoki.common.CommonCryptoki;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public abstract class OperationSign extends CommonOperation implements
		IOperationSign {

	private Mechanism mechanism;

	private IObject key;

	private byte[] input;

	private byte[] output;

	private IDigester digester;

	public OperationSign(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * For type 6 the message is the encoded SHA1 digest of the input. For type 1 there is no
	 * digester, so the raw input is returned.
	 */
	protected byte[] createMessage() throws IOException {
		byte[] message;
		if (digester != null) {
			message = digester.digest(input).getEncoded();
		} else {
			message = input;
		}
		return message;
	}

	protected IDigester getDigester() {
		return digester;
	}

	protected byte[] getInput() {
		return input;
	}

	public IObject getKey() {
		return key;
	}

	public Mechanism getMechanism() {
		return mechanism;
	}

	protected byte[] getOutput() {
		return output;
	}

	protected abstract byte[] sign() throws CryptokiException;

	@Override
	public byte[] sign(byte[] data) throws CryptokiException {
		// Once a signature is cached, new data is ignored and the first result is returned.
		if (output != null) {
			return output;
		}
		this.input = data;

		output = sign();
		return output;
	}

	@Override
	public int signComputeLength(byte[] data) throws CryptokiException {
		// Cast to ICardHolderCertificate, so the certificate found must be of that type. A
		// 2048-bit key gives (2048 + 7) >> 3 = 256 bytes.
		ICardHolderCertificate cert = (ICardHolderCertificate) CommonCryptoki
				.getCertificate(getKey());
		if (cert == null) {
			throw new CryptokiException("no associated certificate", //$NON-NLS-1$
					48);
		}
		int blen = (cert.getKeyBitSize() + 7) >> 3;
		return blen;
	}

	@Override
	public byte[] signFinal() throws CryptokiException {
		if (output != null) {
			return output;
		}
		output = sign();
		return output;
	}

	@Override
	public void signInit(Mechanism mechanism, IObject key)
			throws CryptokiException {
		begin();
		// Stored before the checks, so they stay set even when validation throws.
		this.mechanism = mechanism;
		this.key = key;
		try {
			// CKA_SIGN
			if (!key.getAttribute(264).getValueBoolean()) {
				throw new CryptokiException(
						"key not applicable for sign", //$NON-NLS-1$
						104);
			}
			if (key.isPrivate() && basicGetSession().isLoggedOff()) {
				// CKR_USER_NOT_LOGGED_IN
				throw new CryptokiException(
						257);
			}
			// CKM_RSA_PKCS when no mechanism is given
			int type = 1;
			// A null mechanism is treated as type 1, but the stored mechanism stays null for
			// getMechanism.
			if (mechanism != null) {
				type = mechanism.getType();
			}
			switch (type) {
			// Type 1 leaves the digester null, so createMessage signs the input as given.
			case 1: { // CKM_RSA_PKCS
			}
				break;
			case 6: { // CKM_SHA1_RSA_PKCS
				digester = DigestTools.createDigester("SHA1"); //$NON-NLS-1$
			}
				break;
			case 64: { // CKM_SHA256_RSA_PKCS
				digester = DigestTools.createDigester("SHA256"); //$NON-NLS-1$
			}
				break;
			case 8: { // CKM_RIPEMD160_RSA_PKCS
				digester = DigestTools.createDigester("RIPEMD160"); //$NON-NLS-1$
			}
				break;
			default:
				throw new CryptokiException(
						"unknown mechanism type " + type, //$NON-NLS-1$
						112);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new CryptokiException("no such algorithm (" //$NON-NLS-1$
					+ e.getMessage() + ")", //$NON-NLS-1$
					48, e);
		}
	}

	@Override
	public void signUpdate(byte[] data) {
		if (input == null) {
			input = data;
		} else {
			// Appends by copying into a new array. For example, chunks of 4 and 6 bytes become one
			// 10-byte input.
			byte[] n = new byte[input.length + data.length];
			System.arraycopy(input, 0, n, 0, input.length);
			System.arraycopy(data, 0, n, input.length, data.length);
			input = n;
		}
	}

}
