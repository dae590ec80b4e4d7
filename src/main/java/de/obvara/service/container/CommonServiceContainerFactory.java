/*
 * Base for factories that have the subclass create a service container, and then configure it from
 * the "container" child of this factory's element. Configuration happens when that child exists
 * and the container accepts element configuration.
 */
package de.obvara.service.container;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A base for factories of service containers; a "container" child of the factory's element
 * configures each new container.
 */
public abstract class CommonServiceContainerFactory extends CommonInstantiatingFactory<IServiceContainerContainer> {

	public CommonServiceContainerFactory() {
		super();
	}

	@Override
	protected abstract IServiceContainerContainer basicCreateInstance(IArgs args) throws ObjectCreationException;

	@Override
	public IServiceContainerContainer createInstance(IArgs args) throws ObjectCreationException {
		IServiceContainerContainer container = super.createInstance(args);
		// Without a factory element or a "container" child, the container is returned
		// unconfigured.
		IElement element = getElement() == null ? null : getElement().element("container"); //$NON-NLS-1$
		if (element != null && container instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) container).configure(element);
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		return container;
	}

	@Override
	public Class<IServiceContainerContainer> getResultType() {
		return IServiceContainerContainer.class;
	}
}
