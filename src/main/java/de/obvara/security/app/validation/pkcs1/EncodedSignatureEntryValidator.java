/*
 * Checks an encoded signature entry against a given digest and records the result in validation
 * state objects. validate fills a digest state and a mathematical signature state. When a digest
 * is given, it runs verifyDigest and marks both states valid or invalid together, then nests them
 * in a signature state wrapped in an entry state. verifyDigest chooses its verification path by
 * the encoding scheme name.
 */
package de.obvara.security.app.validation.pkcs1;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.IllegalBlockSizeException;

public class EncodedSignatureEntryValidator extends
		BasicSignatureEntryValidator {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters params) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating encoded signature...");
		}
		// Any entry that is not an EncodedSignature makes this cast throw ClassCastException.
		EncodedSignature signature = (EncodedSignature) signatureEntry;
		//
		VSSignature vsSignature = new VSSignature(digest);
		// digest related
		VSDigest vsDigest = new VSDigest();
		// With a null digest, nothing is calculated or verified, and only the signature details
		// are recorded.
		if (digest != null) {
			vsDigest.setCalculatedDigest(digest.getBytes());
			vsDigest.setAlgorithmName(digest.getAlgorithmName());
		}
		// signature related
		VSMathematicalSignature vsSignatureValue = new VSMathematicalSignature();
		vsSignatureValue.setSignature(signature.getSignatureBytes());
		vsSignatureValue.setEncryptionAlgorithmName(signature
				.getEncryptionAlgorithmName());
		vsSignatureValue
				.setHashAlgorithmName(signature.getHashAlgorithmName());
		vsSignatureValue.setEncodingSchemeName(signature
				.getEncodingSchemeName());
		if (digest != null) {
			try {
				// Both states change on every outcome, so they agree on the single verification
				// result.
				if (verifyDigest(signature, digest)) {
					vsDigest.increaseState(0);
					vsDigest
							.addMessage(CommonValidationMessages.INFO_DIGEST_VERIFIED_TRUE());
					vsSignatureValue.increaseState(0);
					vsSignatureValue
							.addMessage(CommonValidationMessages.INFO_SIGNATURE_VERIFIED_TRUE());
				} else {
					vsSignatureValue
							.invalidate(CommonValidationMessages.ERROR_SIGNATURE_VERIFIED_FALSE());
					vsDigest.invalidate(CommonValidationMessages
							.ERROR_DIGEST_VERIFIED_FALSE());
				}
			} catch (NoSuchAlgorithmException e) {
				// Java requires these subclasses to be caught before GeneralSecurityException.
				// Each failure sets one message on both states.
				IValidationMessage msg = CommonValidationMessages
						.ERROR_ALGORITHM_UNKNOWN(e, e.getMessage());
				vsDigest.invalidate(msg);
				vsSignatureValue.invalidate(msg);
			} catch (IllegalBlockSizeException e) {
				IValidationMessage msg = CommonValidationMessages
						.ERROR_ILLEGAL_BLOCK_SIZE(e);
				vsDigest.invalidate(msg);
				vsSignatureValue.invalidate(msg);
			} catch (IOException e) {
				// Any IOException from verifyDigest is reported as bad padding.
				IValidationMessage msg = CommonValidationMessages
						.ERROR_PADDING_BAD(e);
				vsDigest.invalidate(msg);
				vsSignatureValue.invalidate(msg);
			} catch (IllegalArgumentException e) {
				// This unchecked exception is caught so that malformed input yields invalid states
				// instead of escaping validate.
				IValidationMessage msg = CommonValidationMessages
						.ERROR_DATA_BAD(e.getLocalizedMessage());
				vsDigest.invalidate(msg);
				vsSignatureValue.invalidate(msg);
			} catch (GeneralSecurityException e) {
				IValidationMessage msg = CommonValidationMessages
						.ERROR_DATA_BAD(e.getLocalizedMessage());
				vsDigest.invalidate(msg);
				vsSignatureValue.invalidate(msg);
			}
		}
		vsSignature.addDigestState(vsDigest);
		// With a null digest no step above touches the digest state, and this check decides
		// whether the signature state is raised.
		if (vsDigest.isUndefined()) {
			vsSignature.increaseState(2);
		}
		vsSignature.setSignatureState(vsSignatureValue);
		//
		VSSignatureEntry vsSignatureEntry = new VSSignatureEntry(signature);
		vsSignatureEntry.setSignatureState(vsSignature);
		//
		return vsSignatureEntry;
	}

	protected boolean verifyDigest(EncodedSignature sig, IDigest digest)
			throws IOException, GeneralSecurityException {
		PublicKey pKey = sig.getSignerCertificate().getPublicKey();
		// For PSS, the precomputed digest bytes go to "RAWRSASSA-PSS" from the provider named
		// "BC". If that provider is missing, the resulting exception is reported as bad data.
		if ("EMSA-PSS".equals(sig.getEncodingSchemeName())) {
			// PSS verification over the precomputed digest
			Signature imp = Signature.getInstance("RAWRSASSA-PSS", "BC");
			imp.setParameter(sig.getAlgorithmParameterSpec());
			imp.initVerify(pKey);
			imp.update(digest.getBytes());
			return imp.verify(sig.getBytes());
		} else {
			// Other schemes pass the digest's encoded form, not its raw bytes, to
			// PpkTools.validate.
			byte[] md = digest.getEncoded();
			return PpkTools.validate(sig.getBytes(), pKey,
					sig.getAlgorithmParameterSpec(), md);
		}
	}
}
