package de.obvara.directorysigner.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

/**
 * A state fragment for {@link IVSSecureElement} instances managing signatures of
 * the artifact to validate.
 */
public interface IVSFileSignature extends IValidationState, IAttributeSupport {

	public IVSSignatureContainer getSignatureState();

	public IVTSignedFile getSignedFile();

	public List<IX509Certificate> getSignerCertificates();

	public List<IVSSignatureEntry> getSignerStates();

}
