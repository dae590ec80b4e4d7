package de.obvara.security.smartcard.cardlet;

import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Common base of cardlet factories; found as providers of this class (see the explorer's
 * cardlet panel) and shown by label.
 */
public abstract class CommonCardletFactory implements IFunctorFactory, IPresentationSupport {

	protected CommonCardletFactory() {
		super();
	}

	/**
	 * Narrows the return type, so callers get a CardSystemCardlet with label and result without
	 * casting.
	 */
	@Override
	public abstract CardSystemCardlet createFunctor(Object... initargs) throws ObjectCreationException;

	@Override
	public String getDescription() {
		return getLabel();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return getClass().getSimpleName();
	}

	@Override
	public String getTip() {
		// Tip, description and label all come down to the simple class name unless a subclass
		// overrides getLabel or getDescription.
		return getDescription();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
