/*
 * Validation state of one file system element. It gives the element, its signer certificates, and
 * whether only signed modifications occurred. accept hands the state to an
 * ISecureElementStateVisitor, which is how SecureElementStateVisitor walks directory children.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.List;

/**
 * An artifact state just like {@link IVTValidationState} adapted for file
 * system artifacts.
 */
public interface IVSSecureElement extends IValidationState,
		IAttributeSupport {

	public void accept(ISecureElementStateVisitor visitor);

	public IFSElement getSecureElement();

	public List<IX509Certificate> getSignerCertificates();

	public boolean hasSignedModificationsOnly();

}
