/*
 * Visitor over validation results, with separate callbacks for directory and file states.
 */
package de.obvara.directorysigner.validation;

public interface ISecureElementStateVisitor {

	void visitDirectoryState(IVSSecureDirectory directory);

	void visitFileState(IVSSecureFile file);

}
