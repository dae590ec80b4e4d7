package de.obvara.tools.functor.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * A functor configured from its descriptor element, which stays available to
 * {@link #perform(de.obvara.tools.functor.IFunctorCall)}.
 */
public abstract class ConfigurableFunctor implements IFunctor<Object>, IElementConfigurable {

	/**
	 * Null until configure is called.
	 */
	private IElement element;

	public ConfigurableFunctor() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only stored here; subclasses read it through getElement while performing.
		this.element = element;
	}

	/**
	 * @return the descriptor element or null if not configured
	 */
	public IElement getElement() {
		return element;
	}
}
