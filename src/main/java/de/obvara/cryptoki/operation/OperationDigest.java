/*
 * Computes a message digest. digestInit maps the mechanism type to a digester, digestUpdate
 * collects input chunks into one array, and digest or digestFinal hashes the whole collected input
 * in a single call to the digester. Any failure while hashing or encoding is reported as a
 * CryptokiException with code 48. The last digest is kept for subclasses, along with the digester
 * and the input.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IOperationDigest;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class OperationDigest extends CommonOperation implements IOperationDigest {

	private static ILogger Log = PACKAGE.Log;

	private Mechanism mechanism;

	private byte[] input;

	private IDigest digest;

	private IDigester digester;

	public OperationDigest(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * Hashes the full accumulated input at once. Subclasses can override this to produce the
	 * digest differently.
	 */
	protected IDigest createDigest() {
		return digester.digest(input);
	}

	/**
	 * Catches every exception, including runtime ones such as a null digester when digestInit was
	 * not called, and rethrows it with code 48.
	 */
	protected IDigest digest() throws CryptokiException {
		try {
			return createDigest();
		} catch (Exception e) {
			throw new CryptokiException(
					"digest creation unexpected exception (" //$NON-NLS-1$
							+ e.getMessage() + ")", //$NON-NLS-1$
					48, e);
		}
	}

	@Override
	public byte[] digest(byte[] data) throws CryptokiException {
		// Replaces any input gathered through digestUpdate instead of appending to it.
		input = data;
		digest = digest();
		try {
			return digest.getEncoded();
		} catch (IOException e) {
			throw new CryptokiException(
					"digest creation unexpected exception (" //$NON-NLS-1$
							+ e.getMessage() + ")", //$NON-NLS-1$
					48, e);
		}
	}

	@Override
	public int digestComputeLength(byte[] data) throws CryptokiException {
		// The result depends only on the mechanism, not on the data. For example, type 592 gives
		// 32 bytes, which is 256 bits divided by 8. These cases must stay in step with the switch
		// in digestInit.
		int type = mechanism.getType();
		switch (type) {
		// MD2 and MD5 report 16 bytes, while SHA-1 and RIPEMD-160 report 20 bytes.
		case 512: // CKM_MD2
			return 16;
		case 528: // CKM_MD5
			return 16;
		case 544: // CKM_SHA_1
			return 20;
		case 560: // CKM_RIPEMD128
			return 16;
		case 576: // CKM_RIPEMD160
			return 20;
		case 592: // CKM_SHA256
			return 32;
		case 608: // CKM_SHA384
			return 48;
		case 624: // CKM_SHA512
			return 64;
		default:
			throw new CryptokiException(
					"unknown mechanism type " + type, 112); //$NON-NLS-1$
		}
	}

	@Override
	public byte[] digestFinal() throws CryptokiException {
		// Hashes whatever digestUpdate has gathered, and keeps the digest object for getDigest.
		digest = digest();
		try {
			return digest.getEncoded();
		} catch (IOException e) {
			throw new CryptokiException(
					"digest creation unexpected exception (" //$NON-NLS-1$
							+ e.getMessage() + ")", //$NON-NLS-1$
					48, e);
		}
	}

	@Override
	public void digestInit(Mechanism mechanism) throws CryptokiException {
		begin();
		this.mechanism = mechanism;
		try {
			int type = mechanism.getType();
			switch (type) {
			case 512: // CKM_MD2
				// The names passed here are resolved by DigestTools, and an unavailable one
				// surfaces as NoSuchAlgorithmException.
				digester = DigestTools.createDigester("MD2"); //$NON-NLS-1$
				break;
			case 528: // CKM_MD5
				digester = DigestTools.createDigester("MD5"); //$NON-NLS-1$
				break;
			case 544: // CKM_SHA_1
				digester = DigestTools.createDigester("SHA1"); //$NON-NLS-1$
				break;
			case 560: // CKM_RIPEMD128
				digester = DigestTools.createDigester("RIPEMD128"); //$NON-NLS-1$
				break;
			case 576: // CKM_RIPEMD160
				digester = DigestTools.createDigester("RIPEMD160"); //$NON-NLS-1$
				break;
			case 592: // CKM_SHA256
				digester = DigestTools.createDigester("SHA256"); //$NON-NLS-1$
				break;
			case 608: // CKM_SHA384
				digester = DigestTools.createDigester("SHA384"); //$NON-NLS-1$
				break;
			case 624: // CKM_SHA512
				digester = DigestTools.createDigester("SHA512"); //$NON-NLS-1$
				break;
			default:
				// This CryptokiException is not caught by the handler below, which only takes
				// NoSuchAlgorithmException, so the unknown type code 112 reaches the caller
				// unchanged.
				throw new CryptokiException(
						"unknown mechanism type " + type, 112); //$NON-NLS-1$
			}
		} catch (NoSuchAlgorithmException e) {
			throw new CryptokiException("no such algorithm (" //$NON-NLS-1$
					+ e.getMessage() + ")", 48, e); //$NON-NLS-1$
		}
	}

	@Override
	public void digestUpdate(byte[] data) throws CryptokiException {
		if (input == null) {
			input = data;
		} else {
			byte[] n = new byte[input.length + data.length];
			System.arraycopy(input, 0, n, 0, input.length);
			System.arraycopy(data, 0, n, input.length, data.length);
			input = n;
		}
	}

	protected String getAlgorithmOID() {
		// Before digestInit there is no digester, so no OID can be looked up.
		if (digester == null) {
			return null;
		}
		return DigestAlgorithm.lookupOID(digester.getAlgorithmName());
	}

	protected IDigest getDigest() {
		return digest;
	}

	protected IDigester getDigester() {
		return digester;
	}

	protected byte[] getInput() {
		return input;
	}

	public Mechanism getMechanism() {
		return mechanism;
	}
}
