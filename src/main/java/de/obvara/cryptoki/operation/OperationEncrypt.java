/*
 * Base for one RSA encryption. encryptInit checks the key's encrypt flag, login state and
 * mechanism. encryptUpdate collects plaintext and returns no output. encrypt or encryptFinal runs
 * the subclass's encrypt() once and caches the ciphertext, and later calls return that cached
 * value. The length estimate is taken from the certificate linked to the key through
 * KeyStoreCryptoki.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationEncrypt;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.device.keystore.KeyStoreCryptoki;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.yalf.api.ILogger;

public abstract class OperationEncrypt extends CommonOperation implements
		IOperationEncrypt {

	private static ILogger Log = PACKAGE.Log;

	private Mechanism mechanism;

	private IObject key;

	private byte[] output;

	private byte[] input;

	public OperationEncrypt(CommonSession session) throws CryptokiException {
		super(session);
	}

	protected abstract byte[] encrypt() throws CryptokiException;

	@Override
	public byte[] encrypt(byte[] data) throws CryptokiException {
		if (output != null) {
			return output;
		}
		this.input = data;

		output = encrypt();
		return output;
	}

	@Override
	public int encryptComputeLength(byte[] encrypted) throws CryptokiException {
		// The size estimate needs the key's certificate. When there is none, it fails with code
		// 48.
		IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) KeyStoreCryptoki
				.getCertificate(getKey());
		if (cert == null) {
			throw new CryptokiException(
					"no associated certificate", //$NON-NLS-1$
					48);
		}
		// Rounds the key size up to whole bytes. For example, (2048 + 7) >> 3 = 256 and (1025 + 7)
		// >> 3 = 129. A 300-byte input with a 2048-bit key gives 300 + 256 + 300/128 = 558.
		int blen = (cert.getKeyBitSize() + 7) >> 3;
		return encrypted.length + blen + (encrypted.length / 128);
	}

	@Override
	public byte[] encryptFinal() throws CryptokiException {
		if (output != null) {
			return output;
		}
		output = encrypt();
		return output;
	}

	@Override
	public void encryptInit(Mechanism mechanism, IObject key)
			throws CryptokiException {
		begin();
		// Stored before validation, so they remain set even when a check below throws.
		this.mechanism = mechanism;
		this.key = key;
		// CKA_ENCRYPT
		if (!key.getAttribute(260).getValueBoolean()) {
			throw new CryptokiException(
					"key not applicable for encrypt", //$NON-NLS-1$
					104);
		}
		if (key.isPrivate() && basicGetSession().isLoggedOff()) {
			// CKR_USER_NOT_LOGGED_IN
			throw new CryptokiException(257);
		}
		int mechaninsmType = mechanism.getType();
		// Only type 1 is accepted. No mechanism-specific state is prepared for it.
		switch (mechaninsmType) {
		case 1: { // CKM_RSA_PKCS
		}
			break;
		default:
			throw new CryptokiException(
					"unknown mechanism type " + mechaninsmType, //$NON-NLS-1$
					112);
		}
	}

	@Override
	public byte[] encryptUpdate(byte[] data) throws CryptokiException {
		if (input == null) {
			input = data;
		} else {
			byte[] n = new byte[input.length + data.length];
			System.arraycopy(input, 0, n, 0, input.length);
			System.arraycopy(data, 0, n, input.length, data.length);
			input = n;
		}
		// No ciphertext is produced per chunk; all output comes from encrypt or encryptFinal.
		return new byte[0];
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

}
