/*
 * Service factory whose each created instance is an ObjectBasedService owned by this factory and
 * wrapping a new GenericAPI; the creation arguments are ignored.
 */
package com.rentatix.api.service.functor;

import com.rentatix.api.GenericAPI;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.service.functor.ObjectBasedService;
import de.obvara.tools.functor.IArgs;

public class GenericAPIServiceFactory extends CommonServiceFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new ObjectBasedService(this, new GenericAPI());
	}

}
