package de.obvara.service.functor;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A base for factories of scripted services: each new service gets the declarations of the
 * factory on top of its own defaults.
 * 
 * @param <T>
 *            the service type
 */
@SuppressWarnings({ "rawtypes" })
public abstract class ScriptedServiceFactory<T extends ScriptedService> extends CommonServiceFactory<T> {

	public ScriptedServiceFactory() {
		super();
	}

	@Override
	protected abstract T basicCreateInstance(IArgs args) throws ObjectCreationException;

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// The factory's declarations are added after creation, on top of the defaults the service
		// was created with.
		T service = super.createInstance(args);
		de.obvara.tools.functor.common.DeclarationTools.addDeclarations(service.getDeclarationBlock(),
				getDeclarationBlock());
		return service;
	}

	@Override
	public Class getResultType() {
		return ScriptedService.class;
	}
}
