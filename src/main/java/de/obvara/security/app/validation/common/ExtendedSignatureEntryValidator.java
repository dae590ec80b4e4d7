/*
 * Base for signature entry validators that split the work in two. The signature check always goes
 * to a validator made by SignatureEntryValidatorFactory. The certificate, attribute certificate,
 * timestamp and qualification states come either from the subclass's basicValidate or from a
 * cached state. validate() puts these parts together in a new VSSignatureEntry and stores it
 * through the caching strategy, which defaults to no caching.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

import java.util.List;

/**
 * A baseclass to be used for implementing {@link ISignatureEntryValidator}
 * instances.
 * 
 * 
 */
public abstract class ExtendedSignatureEntryValidator implements
		ISignatureEntryValidator {

	private static final Object ATTR_ENTRY_STATE = new Object();

	/**
	 * These arguments are handed to the factory for each delegated signature validation.
	 */
	private IArgs args;

	private IStateCachingStrategy stateCachingStrategy;

	protected ExtendedSignatureEntryValidator(IArgs args) {
		super();
		this.args = args;
	}

	protected abstract void basicValidate(ISignatureEntry signatureEntry,
			VSSignatureEntry state, IValidationParameters parameters);

	/**
	 * @return The arguments used in the creation of the validator
	 */
	public IArgs getArgs() {
		return args;
	}

	public IStateCachingStrategy getStateCachingStrategy() {
		if (stateCachingStrategy == null) {
			stateCachingStrategy = StateCachingStrategy.noCache();
		}
		return stateCachingStrategy;
	}

	public void setStateCachingStrategy(IStateCachingStrategy stateCachingStrategy) {
		this.stateCachingStrategy = stateCachingStrategy;
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry, IDigest digest,
			IValidationParameters parameters) {
		// This runs on every call, even on a cache hit, so the signature state is never taken from
		// the cache.
		IVSSignatureEntry signatureEntryState = SignatureEntryValidatorFactory
				.get().createValidator(entry, getArgs()).validate(entry, digest,
						parameters);
		VSSignatureEntry basicState = new VSSignatureEntry(entry);
		basicState.setSignatureState(signatureEntryState.getSignatureState());
		IVSSignatureEntry cachedState = (IVSSignatureEntry) getStateCachingStrategy()
				.getCachedState(entry);
		// Only a miss calls basicValidate; a hit copies each non-null part of the cached state and
		// leaves the other parts unset here.
		if (cachedState == null) {
			basicValidate(entry, basicState, parameters);
		} else {
			IVSCertificate certificateState = cachedState
					.getCertificateState();
			if (certificateState != null) {
				basicState.setCertificateState(certificateState);
			}
			List attributeCertificateStates = cachedState
					.getAttributeCertificateStates();
			if (attributeCertificateStates != null) {
				basicState
						.setAttributeCertificateStates(attributeCertificateStates);
			}
			List timestampStates = cachedState.getTimestampStates();
			if (timestampStates != null) {
				basicState.setTimestampStates(timestampStates);
			}
			IVSQualification qualificationState = cachedState
					.getQualificationState();
			if (qualificationState != null) {
				basicState.setQualificationState(qualificationState);
			}
		}
		// The new state is handed to the strategy after a hit as well as after a miss.
		getStateCachingStrategy().cacheState(entry, basicState);
		return basicState;
	}
}
