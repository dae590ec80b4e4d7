/*
 * Supplies the validators, certificate path builder and revocation services that a validation run
 * asks for, and keeps a current context for each thread. Each getter returns the object given to
 * its setter, or, while that field is null, a shared fallback that only wraps its input in a new
 * state object and calls no other service. The static get() prefers the context bound to the
 * calling thread by setCurrent and otherwise asks DefaultValidationContextFactory for one built
 * from empty Args. Setters may be called in any order, and passing null to one brings its fallback
 * back.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

/**
 * An IValidationContext implementation with lots of null-ness.
 * 
 */
public class ValidationContext extends CommonValidationContext {

	/**
	 * Fallback for containers: the state is built from the container alone, and the digest and
	 * parameters are ignored.
	 */
	private static final ISignatureContainerValidator NULL_SIGNATURECONTAINERVALIDATOR = new ISignatureContainerValidator() {
		@Override
		public IVSSignatureContainer validate(ISignatureContainer container,
				IDigest digest, IValidationParameters validationParameters) {
			return new VSSignatureContainer(container);
		}
	};

	/**
	 * Fallback for container entries: unlike the other fallbacks, the entry is first wrapped in a
	 * DefaultValidationTarget before it becomes a state.
	 */
	private static final ISignatureContainerEntryValidator NULL_SIGNATURECONTAINERENTRYVALIDATOR = new ISignatureContainerEntryValidator() {
		@Override
		public IVSSignatureContainerEntry validate(
				ISignatureContainerEntry entry, IDigest digest,
				IValidationParameters validationParameters) {
			return new VSSignatureContainerEntry(
					new DefaultValidationTarget(entry));
		}
	};

	/**
	 * Fallback for signature entries: the entry becomes a state without looking at the digest or
	 * parameters.
	 */
	private static final ISignatureEntryValidator NULL_SIGNATUREENTRYVALIDATOR = new ISignatureEntryValidator() {
		@Override
		public IVSSignatureEntry validate(ISignatureEntry securityEntry,
				IDigest digest, IValidationParameters validationParameters) {
			return new VSSignatureEntry(securityEntry);
		}
	};

	/**
	 * Fallback for timestamps, built the same way as the signature entry fallback.
	 */
	private static final ITimestampValidator NULL_TIMESTAMPVALIDATOR = new ITimestampValidator() {
		@Override
		public IVSTimestamp validate(ITimestamp timestamp, IDigest digest,
				IValidationParameters validationParameters) {
			return new VSTimestamp(timestamp);
		}
	};

	/**
	 * Fallback for single certificates: the parameters are not read.
	 */
	private static final ICertificateValidator NULL_CERTIFICATEVALIDATOR = new ICertificateValidator() {
		@Override
		public IVSCertificate validate(IX509Certificate certificate,
				IValidationParameters validationParameters) {
			return new VSCertificate(certificate);
		}
	};

	/**
	 * Fallback path validator: the given path is wrapped as it stands, with no chain checks.
	 */
	private static final ICertificatePathValidator NULL_CERTIFICATEPATHVALIDATOR = new ICertificatePathValidator() {
		@Override
		public IVSCertificatePath validateCertificatePath(
				IX509CertificatePath certificatePath,
				IValidationParameters validationParameters) {
			return new VSCertificatePath(certificatePath);
		}
	};

	/**
	 * Fallback builder that searches for no issuers: given a leaf certificate, it returns a path
	 * of length one that holds just that leaf.
	 */
	private static final ICertificatePathBuilder NULL_CERTIFICATEPATHBUILDER = new ICertificatePathBuilder() {
		@Override
		public IVSCertificatePath buildCertificatePath(
				IX509Certificate certificate,
				IValidationParameters validationParameters) {
			return new VSCertificatePath(new X509CertificatePath(ListTools
					.with(certificate)));
		}
	};

	/**
	 * Fallback OCSP service: it returns an empty state, and the certificate, path and parameters
	 * are not used.
	 */
	private static final IOCSPService NULL_OCSPSERVICE = new IOCSPService() {
		@Override
		public IVSOCSP validateCertificate(IX509Certificate certificate,
				IX509CertificatePath certificatePath,
				IValidationParameters validationParameters) {
			return new VSOCSP();
		}
	};

	/**
	 * Fallback CRL service, which also returns an empty state and uses none of its arguments.
	 */
	private static final ICRLService NULL_CRLSERVICE = new ICRLService() {

		@Override
		public IVSCRL validateCertificate(IX509Certificate certificate,
				IX509CertificatePath certificatePath,
				IValidationParameters validationParameters) {
			return new VSCRL();
		}
	};

	/**
	 * Static and shared by all instances, but each thread sees only its own value, which stays
	 * bound until setCurrent replaces it.
	 */
	private static ThreadLocal<IValidationContext> CurrentContext = new ThreadLocal<IValidationContext>();

	/**
	 * Falls back to getDefault only when the thread has no current context, and the result is not
	 * cached, so the factory is asked again on every such call.
	 */
	public static IValidationContext get() {
		IValidationContext result = getCurrent();
		if (result == null) {
			result = getDefault();
		}
		return result;
	}

	/**
	 * Returns null when nothing has been bound on this thread, which is why get() adds the default
	 * fallback.
	 */
	public static IValidationContext getCurrent() {
		return CurrentContext.get();
	}

	/**
	 * The context built here is neither stored nor bound to the thread, and it is created with
	 * empty Args.
	 */
	public static IValidationContext getDefault() {
		return DefaultValidationContextFactory.get().createValidationContext(
				Args.create());
	}

	/**
	 * Passing null clears the binding, so later get() calls fall back to the default. Threads
	 * reused from a pool keep whatever was bound last until it is reset.
	 */
	public static void setCurrent(IValidationContext context) {
		CurrentContext.set(context);
	}

	/**
	 * All service fields start null, and a null field makes the matching getter return its
	 * fallback, so a context with nothing set still answers every request.
	 */
	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureContainerEntryValidator signatureContainerEntryValidator;

	private ITimestampValidator timestampValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ICertificateValidator certificateValidator;

	private ICertificatePathBuilder certificatePathBuilder;

	private ICertificatePathValidator certificatePathValidator;

	private IOCSPService ocspService;

	private ICRLService crlService;

	/**
	 * Nothing is set here, so a new context serves only fallbacks until setters are called.
	 */
	public ValidationContext() {
		super();
	}

	@Override
	public ICertificatePathBuilder getCertificatePathBuilder() {
		// Every getter below follows the same rule: a configured service wins, and null yields the
		// shared static fallback, so callers never receive null.
		if (certificatePathBuilder == null) {
			return NULL_CERTIFICATEPATHBUILDER;
		}
		return certificatePathBuilder;
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator() {
		if (certificatePathValidator == null) {
			return NULL_CERTIFICATEPATHVALIDATOR;
		}
		return certificatePathValidator;
	}

	@Override
	public ICertificateValidator getCertificateValidator() {
		if (certificateValidator == null) {
			return NULL_CERTIFICATEVALIDATOR;
		}
		return certificateValidator;
	}

	@Override
	public ICRLService getCRLService() {
		if (crlService == null) {
			return NULL_CRLSERVICE;
		}
		return crlService;
	}

	@Override
	public IOCSPService getOCSPService() {
		// With no OCSP service configured, revocation requests come back as empty OCSP states and
		// not as failures.
		if (ocspService == null) {
			return NULL_OCSPSERVICE;
		}
		return ocspService;
	}

	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		if (signatureContainerEntryValidator == null) {
			return NULL_SIGNATURECONTAINERENTRYVALIDATOR;
		}
		return signatureContainerEntryValidator;
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator() {
		if (signatureContainerValidator == null) {
			return NULL_SIGNATURECONTAINERVALIDATOR;
		}
		return signatureContainerValidator;
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			return NULL_SIGNATUREENTRYVALIDATOR;
		}
		return signatureEntryValidator;
	}

	@Override
	public ITimestampValidator getTimestampValidator() {
		if (timestampValidator == null) {
			return NULL_TIMESTAMPVALIDATOR;
		}
		return timestampValidator;
	}

	/**
	 * The setters store the given object without checking it, and null is accepted and restores
	 * the fallback.
	 */
	public void setCertificatePathBuilder(
			ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(
			ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(
			ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void setCRLService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService ocspService) {
		this.ocspService = ocspService;
	}

	public void setSignatureContainerEntryValidator(
			ISignatureContainerEntryValidator signatureContainerEntryValidator) {
		this.signatureContainerEntryValidator = signatureContainerEntryValidator;
	}

	public void setSignatureContainerValidator(
			ISignatureContainerValidator signatureContainerValidator) {
		this.signatureContainerValidator = signatureContainerValidator;
	}

	public void setSignatureEntryValidator(
			ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	/**
	 * Replaces the timestamp validator for later getTimestampValidator calls; objects already
	 * handed out are not affected.
	 */
	public void setTimestampValidator(ITimestampValidator timestampValidator) {
		this.timestampValidator = timestampValidator;
	}

}
