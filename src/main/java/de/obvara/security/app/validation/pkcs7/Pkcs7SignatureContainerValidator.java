/*
 * Validates a PKCS#7 signature container entry by entry and collects each entry's state into one
 * container state. validate picks the digest source once per container. If the caller gave a
 * reference digest, it is wrapped in a StaticDigestProvider. Otherwise a DigestProvider hashes the
 * signed data lazily per hash algorithm and shares the result across entries. Each entry goes to
 * the signature entry validator of the current ValidationContext with the digest for its own
 * algorithm. Missing reference data falls back to a null digest, while unknown algorithms and I/O
 * errors become an invalid entry state. isSigning only answers whether every entry validates
 * without being invalid.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.StaticDigestProvider;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A validator for the container entry state.
 * <p>
 * This container implementation delegates the validation of its entries to the
 * signature entry validator of the current {@link ValidationContext}.
 * <p>
 * 
 */
public class Pkcs7SignatureContainerValidator extends
		CommonSignatureContainerValidator {

	@Override
	protected ISignatureEntryValidator createSignatureEntryValidator(
			ISignatureEntry signatureEntry, IValidationParameters params) {
		// Both arguments are ignored; every entry gets the validator held by the current
		// ValidationContext.
		return ValidationContext.get().getSignatureEntryValidator();
	}

	public boolean isSigning(ISignatureContainer signatureContainer,
			IDigest referenceDigest) throws IOException {
		// The container must be a PKCS7SignatureContainer, or this cast fails.
		PKCS7SignatureContainer pContainer = (PKCS7SignatureContainer) signatureContainer;
		for (PKCS7SignatureEntry entry : pContainer.getEntries()) {
			// Each entry gets fresh parameters, so nothing carries over between entries. The same
			// referenceDigest is passed to every entry, whatever its hash algorithm.
			IValidationParameters valParams = new ValidationParameters();
			ISignatureEntryValidator validator = createSignatureEntryValidator(
					entry, valParams);
			IVSSignatureEntry validationState = (IVSSignatureEntry) validator
					.validate(entry, referenceDigest, valParams);
			// Stops at the first invalid entry; an empty container yields true.
			if (validationState.isInvalid()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest referenceDigest,
			IValidationParameters valParams) {
		PKCS7SignatureContainer container = (PKCS7SignatureContainer) signatureContainer;
		VSSignatureContainer containerState = new VSSignatureContainer(
				signatureContainer);

		// we try lazy here.. clients may have provided a digest for the whole
		// document...
		IDigestProvider digestProvider = null;
		// Without a caller digest, the signed data is hashed only when an entry asks for an
		// algorithm, and each algorithm is hashed once per container.
		if (referenceDigest == null) {
			digestProvider = new DigestProvider(container);
		} else {
			digestProvider = new StaticDigestProvider(referenceDigest);
		}
		// Iterates the generic entry list; each entry must be a PKCS7SignatureEntry.
		for (ISignatureContainerEntry cEntry : signatureContainer.getEntries()) {
			PKCS7SignatureEntry entry = (PKCS7SignatureEntry) cEntry;
			IVSSignatureEntry entryState = validate(entry, digestProvider,
					valParams);
			containerState.addEntryState(entryState);
		}
		return containerState;
	}

	/**
	 * Validate a signature of a {@link ISignatureEntry}.
	 * <p>
	 * This container implementation delegates to the validator returned by
	 * {@link #createSignatureEntryValidator}.
	 * 
	 * @param entry
	 * @param digestProvider
	 * @param valParams
	 * 
	 * @return The {@link IVSSignatureEntry} for the signature of the entry.
	 */
	protected IVSSignatureEntry validate(PKCS7SignatureEntry entry,
			IDigestProvider digestProvider, IValidationParameters valParams) {
		// Used only on the error paths below. Its null digest reflects that no digest could be
		// obtained.
		VSSignature sState = new VSSignature((IDigest) null);
		try {
			ISignatureEntryValidator validator = createSignatureEntryValidator(
					entry, valParams);
			try {
				// getDigest runs before the validator. Its exceptions therefore reach the catch
				// blocks before any validation happens.
				return (IVSSignatureEntry) validator.validate(entry,
						digestProvider.getDigest(entry.getHashAlgorithmName()),
						valParams);
			} catch (NoReferenceDataProvidedException e) {
				// There is no signed data to hash, but the entry is still validated, just with no
				// reference digest to compare against.
				return (IVSSignatureEntry) validator.validate(entry, null,
						valParams);
			}
		} catch (NoSuchAlgorithmException e) {
			// The same message marks both the mathematical signature and the digest as invalid.
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, entry.getHashAlgorithmName());
			sState.setSignatureState(VSMathematicalSignature
					.createInvalid(msg));
			sState.addDigestState(VSDigest.createInvalid(msg));
		} catch (IOException e) {
			IValidationMessage msg = CommonValidationMessages.ERROR_IO(e);
			sState.setSignatureState(VSMathematicalSignature
					.createInvalid(msg));
			sState.addDigestState(VSDigest.createInvalid(msg));
		}
		VSSignatureEntry eState = new VSSignatureEntry(entry);
		eState.setSignatureState(sState);
		return eState;
	}

}
