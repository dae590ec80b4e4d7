package de.obvara.batch.kernel;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IDeclaration;
import de.obvara.tools.functor.IDeclarationBlock;

/**
 * Applies batch attribute declarations to an attribute support.
 * 
 */
public class BatchAttributeDeclarator {

	/**
	 * 
	 */
	public BatchAttributeDeclarator() {
		super();
	}

	/**
	 * Execute the declaration code and store the result as attribute value.
	 * 
	 * @param declaration
	 *            The code declaration to execute.
	 * @param support
	 *            The attribute support to set the attribute value on.
	 * @throws DeclarationException
	 */
	protected void apply(BatchAttributeDeclaration declaration, IAttributeSupport support)
			throws DeclarationException {
		Object value;
		try {
			// Runs with no arguments; the result, even null, becomes the attribute value under the
			// declaration name.
			value = declaration.getFunctor().perform(FunctorCall.noargs(null));
		} catch (FunctorException e) {
			throw new DeclarationException(e);
		}
		support.setAttribute(declaration.getName(), value);
	}

	/**
	 * 
	 * @param declaration
	 * @param support
	 * @throws DeclarationException
	 */
	public void apply(IDeclaration declaration, IAttributeSupport support) throws DeclarationException {
		// Other declaration kinds are ignored silently.
		if (declaration instanceof BatchAttributeDeclaration) {
			apply((BatchAttributeDeclaration) declaration, support);
		}
		if (declaration instanceof IDeclarationBlock) {
			// Blocks recurse, so nested blocks are applied depth first in element order.
			apply((IDeclaration[]) ((IDeclarationBlock) declaration).getDeclarationElements(), support);
		}
	}

	protected void apply(IDeclaration[] declarations, IAttributeSupport support) throws DeclarationException {
		for (int i = 0; i < declarations.length; i++) {
			apply(declarations[i], support);
		}
	}

}
