/*
 * Builds the validation state of a signed document. create sets up a validation context from the
 * args and ValidationParameters holding the trusted certificates, the additional certificates and
 * the CRL provider. It makes that context current while each container is checked by the validator
 * chosen in createValidator, then restores the previous context. Each container result is folded
 * into the document state through addSignatureContainerState. A validator that throws adds an
 * error and an unknown state instead of stopping the run, and a document with unsaved changes gets
 * a warning.
 */
package com.rentatix.security.document.validation;

import com.rentatix.security.app.validation.StageValidationContextFactory;

import com.rentatix.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;

import de.obvara.pdf.signature.verification.PDFSignatureContainer;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.SignatureContainerValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.common.ValidationContextTools;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The validation state of a signed document: each signature container is validated with the
 * validator its container offers (see {@link SignatureContainerValidatorFactory}) in the stage's
 * validation context. The document state is the worst of the container states; a document
 * without signatures stays undefined.
 */
public class VSSignedDocument extends ValidationState implements IVSSignedDocument {

	/**
	 * Validate <code>signedDocument</code> with the default settings.
	 */
	public static VSSignedDocument create(ISignedDocument signedDocument) {
		// Delegates with an empty arg set, so the context factory and the validators see no
		// options.
		return create(signedDocument, Args.create());
	}

	/**
	 * Validate <code>signedDocument</code>; <code>args</code> configure the validation context
	 * and the container validators.
	 */
	public static VSSignedDocument create(ISignedDocument signedDocument, IArgs args) {
		VSSignedDocument result = new VSSignedDocument(signedDocument);
		// The context may be null; the parameters then carry no context.
		IValidationContext context = StageValidationContextFactory.get().createValidationContext(args);
		ValidationParameters parameters = new ValidationParameters();
		parameters.setTrustedCerts(TrustedCertificateProvider.get());
		parameters.setAdditionalCerts(AdditionalCertificateProvider.get());
		parameters.setCRLProvider(CRLProvider.get());
		if (context != null) {
			ValidationContextTools.setContext(parameters, context);
		}
		// Saved so it can be put back after the loop; callers keep their own current context once
		// this method returns.
		IValidationContext previous = ValidationContext.getCurrent();
		// Made current for the whole loop, so any code that reads the current context during
		// validation sees this one.
		ValidationContext.setCurrent(context);
		for (Iterator<ISignatureContainer> it = signedDocument.containerIterator(); it.hasNext();) {
			ISignatureContainer container = it.next();
			IVSSignatureContainer containerState;
			try {
				ISignatureContainerValidator validator = createValidator(container, args);
				containerState = validator.validate(container, null, parameters);
			} catch (RuntimeException e) {
				PACKAGE.Log.warn("validating signature container failed", e); //$NON-NLS-1$
				// A failing container leaves no container state; the error and the unknown state
				// are recorded on the document itself, and the loop goes on with the next
				// container. Because the state is no longer undefined afterwards, later container
				// states go through increaseState rather than being taken over.
				result.addMessage(ValidationMessage.createError(e.getLocalizedMessage()));
				result.increaseState(IValidationState.STATE_UNKNOWN);
				continue;
			}
			// A null container state is skipped and changes neither the list nor the document
			// state.
			if (containerState != null) {
				result.addSignatureContainerState(containerState);
			}
		}
		ValidationContext.setCurrent(previous);
		// Checked after validation, so the warning is added whatever the container states are.
		if (signedDocument.isChanged()) {
			result.addMessage(ValidationMessage.createWarning(PACKAGE.Messages
					.getString("VSSignedDocument.MessageDocumentChanged"))); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * PDF signatures are checked with the stage's PDF validation settings (the registered
	 * {@link PDFSignatureContainerValidatorFactory}); other containers with the validator they
	 * offer.
	 */
	protected static ISignatureContainerValidator createValidator(ISignatureContainer container, IArgs args) {
		// For PDF containers, the factory registered under the PDF validator id is used. If that
		// lookup gives nothing, or something of another type, the general factory below is used
		// instead.
		if (container instanceof PDFSignatureContainer) {
			IFactory<?> factory = Outlet.get().lookupFactory(PDFSignatureContainerValidatorFactory.ID);
			if (factory instanceof ISignatureContainerValidatorFactory) {
				return ((ISignatureContainerValidatorFactory) factory).createValidator(container, args);
			}
		}
		return SignatureContainerValidatorFactory.get().createValidator(container, args);
	}

	private final List<IVSSignatureContainer> signatureContainerStates = new ArrayList<IVSSignatureContainer>();

	public VSSignedDocument(ISignedDocument signedDocument) {
		// Starts undefined, so the first container state added is taken over as it is.
		super(signedDocument, IValidationState.STATE_UNDEFINED);
	}

	/**
	 * Add a container state; the document state becomes the worst of the container states.
	 */
	public void addSignatureContainerState(IVSSignatureContainer state) {
		signatureContainerStates.add(state);
		// While the state is undefined, the container's state is copied; after that, increaseState
		// combines it with the current state.
		if (isUndefined()) {
			setState(state.getState());
		} else {
			increaseState(state);
		}
	}

	@Override
	public List<IVSSignatureContainer> getSignatureContainerStates() {
		// A read-only view of the live list: callers cannot change it, but containers added later
		// show up in it.
		return Collections.unmodifiableList(signatureContainerStates);
	}

	@Override
	public ISignedDocument getSignedDocument() {
		// The cast holds because the constructor passes the signed document as the validation
		// target.
		return (ISignedDocument) getValidationTarget();
	}
}
