/*
 * Base visitor that walks a directory result tree. The final visit methods first call an empty
 * hook that subclasses override, and directories then recurse into each child through accept, so a
 * parent is seen before its children.
 */
package de.obvara.directorysigner.validation;

import java.util.List;

/**
 * Simplify the implementations of
 * {@link ISecureElementStateVisitor} for directory structures.
 * 
 */
public abstract class SecureElementStateVisitor implements ISecureElementStateVisitor {

	protected SecureElementStateVisitor() {
		super();
	}

	@Override
	final public void visitDirectoryState(IVSSecureDirectory directoryState) {
		basicVisitDirectoryState(directoryState);
		// Unchecked cast: the children list must hold only IVSSecureElement instances.
		for (IVSSecureElement childState : (List<IVSSecureElement>) directoryState.getChildren()) {
			childState.accept(this);
		}
	}

	protected void basicVisitDirectoryState(IVSSecureDirectory directoryState) {
		// empty
	}

	@Override
	final public void visitFileState(IVSSecureFile fileState) {
		basicVisitFileState(fileState);
	}

	protected void basicVisitFileState(IVSSecureFile fileState) {
		// empty
	}
}
