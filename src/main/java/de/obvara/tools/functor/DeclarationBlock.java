/*
 * An ordered list of declaration elements forms a block, which may itself hold nested blocks. The
 * block has a context but no name or modifiers. Its mutators and readers synchronize on the block,
 * and getDeclarationElements returns an array copy.
 */
package de.obvara.tools.functor;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link IDeclarationBlock}.
 */
public class DeclarationBlock extends DeclarationElement implements IDeclarationBlock {

	private final List<IDeclarationElement> elements = new ArrayList<>();

	public DeclarationBlock(Object declarationContext) {
		super(declarationContext, null, null);
	}

	public synchronized void addDeclarationElement(IDeclarationElement element) {
		elements.add(element);
	}

	/**
	 * Remove all elements.
	 */
	public synchronized void clear() {
		elements.clear();
	}

	@Override
	public synchronized DeclarationBlock copy() {
		DeclarationBlock result = new DeclarationBlock(getDeclarationContext());
		for (IDeclarationElement element : elements) {
			// Each element is copied through its own copy(), so nested blocks are rebuilt
			// recursively.
			result.addDeclarationElement(element.copy());
		}
		return result;
	}

	@Override
	public synchronized IDeclarationElement[] getDeclarationElements() {
		return elements.toArray(new IDeclarationElement[elements.size()]);
	}

	@Override
	public synchronized IDeclarationElement lookupDeclaration(String name) {
		if (name == null) {
			return null;
		}
		// The search is depth first in element order. An element named directly in this block wins
		// only if it comes before a nested block that holds the same name.
		for (IDeclarationElement element : elements) {
			if (name.equals(element.getName())) {
				return element;
			}
			if (element instanceof IDeclarationBlock) {
				IDeclarationElement found = ((IDeclarationBlock) element).lookupDeclaration(name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public synchronized boolean removeDeclarationElement(IDeclarationElement element) {
		return elements.remove(element);
	}

	/**
	 * Replace the element of the same name or append it.
	 */
	public synchronized void replaceDeclarationElement(IDeclarationElement element) {
		for (int i = 0; i < elements.size(); i++) {
			// An element with a null name never matches, so it is always appended. Only the first
			// element with the same name is replaced, and it keeps that slot.
			if (element.getName() != null && element.getName().equals(elements.get(i).getName())) {
				elements.set(i, element);
				return;
			}
		}
		elements.add(element);
	}

	public synchronized int size() {
		return elements.size();
	}
}
