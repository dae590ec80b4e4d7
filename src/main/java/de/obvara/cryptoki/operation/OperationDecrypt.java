/*
 * Base for one decryption. decryptInit checks the key and mechanism and records an algorithm OID.
 * decryptUpdate collects ciphertext chunks. decrypt or decryptFinal runs the subclass's decrypt()
 * and caches the plaintext. Subclasses read the collected input through getInput or
 * getEncryptedData, which pairs it with the OID. The cached output is not cleared anywhere in this
 * class, so every later decrypt call on the same instance returns the first result.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationDecrypt;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.yalf.api.ILogger;

public abstract class OperationDecrypt extends CommonOperation implements
		IOperationDecrypt {

	private static ILogger Log = PACKAGE.Log;

	public static final String OID_RSA = "1.2.840.113549.1.1.1"; //$NON-NLS-1$

	private Mechanism mechanism;

	private IObject key;

	private byte[] input;

	private byte[] output;

	private String algorithmOID;

	public OperationDecrypt(CommonSession session) throws CryptokiException {
		super(session);
	}

	protected abstract byte[] decrypt() throws CryptokiException;

	@Override
	public byte[] decrypt(byte[] data) throws CryptokiException {
		// When a result is already cached, the new data is ignored and the earlier plaintext is
		// returned.
		if (output != null) {
			return output;
		}
		this.input = data;

		output = decrypt();
		return output;
	}

	/**
	 * Does not depend on the key. For example, a 256-byte ciphertext reports 256.
	 */
	@Override
	public int decryptComputeLength(byte[] encrypted) throws CryptokiException {
		/*
		 * Simply return the length of the input.
		 */
		return encrypted.length;
	}

	@Override
	public byte[] decryptFinal() throws CryptokiException {
		if (output != null) {
			return output;
		}
		output = decrypt();
		return output;
	}

	@Override
	public void decryptInit(Mechanism mechanism, IObject key)
			throws CryptokiException {
		begin();
		// Mechanism and key are stored before the checks below, so they stay set even when a check
		// throws.
		this.mechanism = mechanism;
		this.key = key;
		// CKA_DECRYPT
		if (!key.getAttribute(261).getValueBoolean()) {
			throw new CryptokiException(
					"key not applicable for decrypt", 104); //$NON-NLS-1$
		}
		// A private key needs a logged-in session. A public key passes regardless of login state.
		if (key.isPrivate() && basicGetSession().isLoggedOff()) {
			// CKR_USER_NOT_LOGGED_IN
			throw new CryptokiException(257);
		}
		int mechaninsmType = mechanism.getType();
		switch (mechaninsmType) {
		case 1: { // CKM_RSA_PKCS
			// Only mechanism type 1 is accepted. The OID stored here is the one getEncryptedData
			// attaches to the ciphertext.
			algorithmOID = OID_RSA;
		}
			break;
		default:
			throw new CryptokiException(
					"unknown mechanism type " + mechaninsmType, 112); //$NON-NLS-1$
		}
	}

	@Override
	public void decryptUpdate(byte[] data) throws CryptokiException {
		if (input == null) {
			input = data;
		} else {
			// Each chunk is appended by copying both parts into a new array. For example, chunks
			// of 3 and 5 bytes become one 8-byte input.
			byte[] n = new byte[input.length + data.length];
			System.arraycopy(input, 0, n, 0, input.length);
			System.arraycopy(data, 0, n, input.length, data.length);
			input = n;
		}
	}

	public String getAlgorithmOID() {
		return algorithmOID;
	}

	protected IEncryptedData getEncryptedData() {
		// Built anew on each call from the current input. The OID is null if decryptInit has not
		// run.
		return new EncryptedData(new ByteArrayLocator(input, "decrypt", "tmp"), getAlgorithmOID()); //$NON-NLS-1$ //$NON-NLS-2$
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
