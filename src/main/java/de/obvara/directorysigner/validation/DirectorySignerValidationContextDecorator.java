/*
 * Wraps a validation context so that signature entry and container results get an extra review
 * pass. decorate builds a proxy on the delegate and sets decorated entry and container validators
 * on it. Their reviewers forward to this instance's two review overloads. The entry review raises
 * severity for entries whose certificate state is missing or invalid. The container review
 * rebuilds the container state and accepts it only if some entry state is valid.
 */
package de.obvara.directorysigner.validation;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.DecoratedSignatureContainerValidator;
import de.obvara.security.app.validation.common.DecoratedSignatureEntryValidator;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;

/**
 * Support review of {@link SecureDirectoryValidator} specific common.
 * 
 */
public class DirectorySignerValidationContextDecorator extends CommonValidationContextDecorator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IValidationContext decorate(IValidationContext delegate, IArgs parameter) {
		// Only the two validators set below are replaced on the proxy.
		ValidationContextProxy result = new ValidationContextProxy(delegate);
		DecoratedSignatureEntryValidator signatureEntryValidation = new DecoratedSignatureEntryValidator(
																										delegate.getSignatureEntryValidator());
		signatureEntryValidation
				.addReviewer(new IReviewer<ISignatureEntry, IVSSignatureEntry>() {

					@Override
					public IVSSignatureEntry review(ISignatureEntry verificationTarget,
							IVSSignatureEntry state, IValidationParameters parameters) {
						// The qualified this is needed: an unqualified review call here would
						// resolve to the anonymous class's own method and recurse.
						return DirectorySignerValidationContextDecorator.this
								.review(verificationTarget, state, parameters);
					}
				});
		result.setSignatureEntryValidator(signatureEntryValidation);

		DecoratedSignatureContainerValidator signatureContainerValidator = new DecoratedSignatureContainerValidator(
																													delegate.getSignatureContainerValidator());
		signatureContainerValidator
				.addReviewer(new IReviewer<ISignatureContainer, IVSSignatureContainer>() {

					@Override
					public IVSSignatureContainer review(ISignatureContainer verificationTarget,
							IVSSignatureContainer state, IValidationParameters parameters) {
						return DirectorySignerValidationContextDecorator.this
								.review(verificationTarget, state, parameters);
					}
				});
		result.setSignatureContainerValidator(signatureContainerValidator);
		return result;
	}

	/**
	 * Builds a new VSSignatureContainer for the same container and copies over every entry state,
	 * iterating over a snapshot list. One valid entry among any number is enough: with three
	 * entries and one valid, the state is set to 0. With none valid, or no entries at all,
	 * increaseState(2) is called and an error message is added.
	 */
	protected IVSSignatureContainer review(ISignatureContainer verificationTarget,
			IVSSignatureContainer vs, IValidationParameters parameters) {
		VSSignatureContainer newVs = new VSSignatureContainer(vs
				.getSignatureContainer());
		boolean foundTrustedCertificate = false;
		for (IVSSignatureContainerEntry entryState : new ArrayList<IVSSignatureContainerEntry>(
				vs.getEntryStates())) {
			newVs.addEntryState(entryState);
			// to make the container valid, at least one signer has to have a
			// trusted certificate
			if (entryState.isValid()) {
				foundTrustedCertificate = true;
			}
		}
		if (foundTrustedCertificate) {
			// Overwrites whatever state the copied container had accumulated.
			newVs.setState(0);
		} else {
			newVs.increaseState(2);
			newVs.addMessage(ValidationMessage.createError(Msg
					.getString("SignedFile.ErrorNoTrustedSigner")));
		}
		return newVs;
	}

	/**
	 * Sets severity 2 when there is no certificate state or it is not valid. It mutates and
	 * returns the same object rather than a copy. The cast requires the entry state to be a
	 * ValidationState, otherwise it throws ClassCastException.
	 */
	protected IVSSignatureEntry review(ISignatureEntry verificationTarget,
			IVSSignatureEntry airlockSignatureEntryState, IValidationParameters parameters) {
		IVSCertificate certificateState = airlockSignatureEntryState
				.getCertificateState();
		if (certificateState == null || !certificateState.isValid()) {
			ValidationState newValidationState = (ValidationState) airlockSignatureEntryState;
			newValidationState.setSeverity(2);
		}
		return airlockSignatureEntryState;
	}

}
