package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.tools.factory.CommonInstantiatingFactory;

/**
 * A base for factories of services.
 * 
 * @param <T>
 *            the service type
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class CommonServiceFactory<T> extends CommonInstantiatingFactory<T> {

	public CommonServiceFactory() {
		super();
	}

	@Override
	public Class getResultType() {
		// The declared result is the service interface, whatever T is.
		return IService.class;
	}

}
