package de.obvara.batch.kernel;

import de.obvara.tools.functor.DeclarationElement;
import de.obvara.tools.functor.IFunctor;

/**
 * A declaration element for use in a {@link Batch}.
 * 
 */
public class BatchAttributeDeclaration extends DeclarationElement {

	/** The functor source code */
	private String source;

	/** The compiled functor */
	private IFunctor functor;

	/**
	 * 
	 */
	public BatchAttributeDeclaration(Batch definition, String name, String modifiers, String source) {
		super(definition, name, modifiers);
		this.source = source;
	}

	@Override
	public BatchAttributeDeclaration copy() {
		return new BatchAttributeDeclaration((Batch) getDeclarationContext(),
				getName(), getModifierString(), getSource());
	}

	/**
	 * The functor to execute.
	 * 
	 * @return The functor to execute.
	 */
	protected IFunctor getFunctor() {
		// Compiled lazily once and cached, so later source changes would need a new declaration;
		// copy makes one from the current source.
		if (functor == null) {
			Batch definition = (Batch) getDeclarationContext();
			functor = definition.createCodeExit(getSource());
		}
		return functor;
	}

	/** @readonly */
	public String getSource() {
		return source;
	}
}
