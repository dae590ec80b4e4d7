/*
 * Validates a container of timestamp tokens entry by entry and gathers the entry states into one
 * container state. As in the PKCS#7 container validator, a caller-supplied digest is wrapped in a
 * StaticDigestProvider. Otherwise a CMSBasedDigestProvider hashes the container's signed data once
 * per algorithm and caches the result. Each entry gets a validator from
 * BasicTimestampEntryValidatorFactory and the digest for its token's message imprint algorithm.
 * Errors while getting that digest produce an entry state that holds only an invalid digest state.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.app.validation.BasicTimestampEntryValidatorFactory;
import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.StaticDigestProvider;
import de.obvara.security.method.pkcs7.verification.CMSBasedSignatureContainer;
import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A validator for containers of timestamp token entries.
 */
public class TimestampTokenContainerValidator extends
		CommonSignatureContainerValidator {

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container,
			IDigest refDigest, IValidationParameters params) {
		// The container must be a CMSBasedSignatureContainer, or this cast fails.
		CMSBasedSignatureContainer sigContainer = (CMSBasedSignatureContainer) container;
		// we try lazy here.. clients may have provided a digest for the whole
		// document...
		IDigestProvider referenceDigestProvider = null;
		// Without a caller digest, the signed data is hashed lazily and shared by all entries that
		// use the same algorithm.
		if (refDigest == null) {
			referenceDigestProvider = new CMSBasedDigestProvider(sigContainer);
		} else {
			referenceDigestProvider = new StaticDigestProvider(refDigest);
		}
		IVSSignatureContainer containerState = new VSSignatureContainer(
				container);
		for (ISignatureContainerEntry cEntry : container.getEntries()) {
			// Each entry must be an ITimestampEntry.
			ITimestampEntry entry = (ITimestampEntry) cEntry;
			IVSTimestampEntry entryState = validate(entry,
					referenceDigestProvider, params);
			((VSSignatureContainer) containerState).addEntryState(entryState);
		}
		return containerState;
	}

	protected IVSTimestampEntry validate(ITimestampEntry entry,
			IDigestProvider referenceDigestProvider,
			IValidationParameters params) {
		VSDigest dState = null;
		// Assigned before the digest is fetched, so the unknown-algorithm message can name the
		// algorithm that failed.
		String hashAlgorithmName = null;
		try {
			ITimestampEntryValidator validator = BasicTimestampEntryValidatorFactory
					.get().createValidator(entry, getArgs());
			try {
				// The digest must use the message imprint algorithm, because the token's imprint
				// is compared in that algorithm.
				hashAlgorithmName = entry.getTimestamp().getTimestampInfo()
						.getMessageImprintAlgorithmName();
				return (IVSTimestampEntry) validator.validate(entry,
						referenceDigestProvider.getDigest(hashAlgorithmName),
						params);
			} catch (NoReferenceDataProvidedException e) {
				// There is no data to hash, but the token is still validated, with a null
				// reference digest.
				return (IVSTimestampEntry) validator.validate(entry, null,
						params);
			}
		} catch (NoSuchAlgorithmException e) {
			dState = VSDigest
					.createInvalid(CommonValidationMessages
							.ERROR_ALGORITHM_UNKNOWN(e, hashAlgorithmName));
		} catch (IOException e) {
			dState = VSDigest.createInvalid(CommonValidationMessages
					.ERROR_IO(e));
		}
		// On the error path the timestamp state carries only the invalid digest state; no
		// signature state is set.
		VSTimestampEntry eState = new VSTimestampEntry(entry);
		VSTimestamp tState = new VSTimestamp(entry.getTimestamp());
		tState.setDigestState(dState);
		eState.setTimestampState(tState);
		return eState;
	}

}
