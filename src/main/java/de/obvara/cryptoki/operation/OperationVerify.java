/*
 * Verifies a signature made with a key object. verifyInit checks that the key may verify and picks
 * a digester from the mechanism type. Data then arrives either at once through verify, or in
 * chunks through verifyUpdate followed by verifyFinal. Both paths look up the key's certificate,
 * guess the signature's encoding, and let an encoded-signature validator compare the signature
 * with a digest of the buffered data, returning 0 if valid and 192 otherwise. Mechanism, key,
 * digester and buffered data are instance state, so verifyInit must run first.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationVerify;
import de.obvara.cryptoki.common.CommonCryptoki;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class OperationVerify extends CommonOperation implements IOperationVerify {

	private static ILogger Log = PACKAGE.Log;

	private Mechanism mechanism;

	private IObject key;

	private byte[] data;

	private IDigester digester;

	private byte[] signature;

	private int rc = 0;

	public OperationVerify(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * Without a digester (mechanism type 1) the buffered data is decoded as an already encoded
	 * digest, and decode failures become code 7; otherwise the digester hashes the whole buffer.
	 */
	protected IDigest createDigest() throws CryptokiException {
		if (digester == null) {
			// no digester: data already holds the encoded digest
			try {
				return DigestTools.decode(data);
			} catch (IOException e) {
				throw new CryptokiException("digest creation exception", 7, e);
			}
		} else {
			return digester.digest(data);
		}
	}

	/**
	 * Only known after a mechanism that sets a digester; with mechanism type 1 the digester stays
	 * null and this returns null.
	 */
	protected String getAlgorithmName() {
		return digester == null ? null : digester.getAlgorithmName();
	}

	public IObject getKey() {
		return key;
	}

	public Mechanism getMechanism() {
		return mechanism;
	}

	/**
	 * The certificate check comes before any digesting, so a key without a certificate fails with
	 * code 48 without touching the data.
	 */
	protected int verify() throws CryptokiException {
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) CommonCryptoki.getCertificate(getKey());
		if (certificate == null) {
			throw new CryptokiException("no associated certificate", 48);
		}
		IEncoding encoding = EncodingTools.guessEncoding(this.signature);
		// The algorithm name passed here is null for mechanism type 1.
		EncodedSignature signature = new EncodedSignature(this.signature, encoding.getName(), getAlgorithmName(),
				certificate);
		EncodedSignatureEntryValidator validator = new EncodedSignatureEntryValidator();
		if (validator.validate(signature, createDigest(), new ValidationParameters()).isValid()) {
			return 0;
		} else {
			// CKR_SIGNATURE_INVALID
			return 192;
		}
	}

	@Override
	public int verify(byte[] data, byte[] signature) throws CryptokiException {
		// The one-shot path replaces any buffered data with the given bytes instead of appending
		// to it.
		this.data = data;
		this.signature = signature;
		rc = verify();
		return rc;
	}

	@Override
	public int verifyFinal(byte[] signature) throws CryptokiException {
		// Verifies whatever verifyUpdate has gathered so far.
		this.signature = signature;
		rc = verify();
		return rc;
	}

	@Override
	public void verifyInit(Mechanism mechanism, IObject key) throws CryptokiException {
		begin();
		this.mechanism = mechanism;
		this.key = key;
		try {
			// CKA_VERIFY
			if (!key.getAttribute(266).getValueBoolean()) {
				throw new CryptokiException("key not applicable for verify", 104);
			}
			// Private keys need a logged-in session and otherwise fail with code 257.
			if (key.isPrivate()) {
				if (basicGetSession().isLoggedOff()) {
					throw new CryptokiException(257);
				}
			}

			int type = mechanism.getType();
			// For example, type 64 stores a SHA256 digester for later verify calls; any type not
			// listed fails with code 112.
			switch (type) {
			case 1:
				// CKM_RSA_PKCS: data is an encoded digest, no digester needed
				break;
			case 6:
				digester = DigestTools.createDigester("SHA1");
				break;
			case 64:
				digester = DigestTools.createDigester("SHA256");
				break;
			case 8:
				digester = DigestTools.createDigester("RIPEMD160");
				break;
			default:
				throw new CryptokiException("unknown mechanism type " + type,
						112);
			}
		} catch (NoSuchAlgorithmException e) {
			// A digest algorithm missing from the runtime is reported as code 48.
			throw new CryptokiException("no such algorithm (" + e.getMessage() + ")",
					48, e);
		}
	}

	@Override
	public void verifyUpdate(byte[] data) throws CryptokiException {
		// The first chunk is kept as is; each later chunk is appended in a new array, so chunks of
		// 3 and 2 bytes give 5 bytes in call order.
		if (this.data == null) {
			this.data = data;
		} else {
			byte[] merged = new byte[this.data.length + data.length];
			System.arraycopy(this.data, 0, merged, 0, this.data.length);
			System.arraycopy(data, 0, merged, this.data.length, data.length);
			this.data = merged;
		}
	}

}
