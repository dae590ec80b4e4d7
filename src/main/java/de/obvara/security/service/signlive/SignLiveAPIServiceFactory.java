/*
 * Creates a session-scoped, object-based service whose implementor is made by an inline factory
 * that calls SignLiveAPI.create().
 */
package de.obvara.security.service.signlive;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.service.functor.ObjectBasedService;
import de.obvara.stage.signlive.api.ISignLiveAPI;
import de.obvara.stage.signlive.api.SignLiveAPI;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignLiveAPIServiceFactory extends CommonServiceFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		ObjectBasedService service = new ObjectBasedService(this);
		// The implementor is not serialized with the service.
		service.setSerializeImplementor(false);
		service.setScope("session");
		service.setImplementorFactory(new IFactory() {

			@Override
			public String getId() {
				// The inline factory reports no id and declares ISignLiveAPI as its result type.
				return null;
			}

			@Override
			public Class getResultType() {
				return ISignLiveAPI.class;
			}

			@Override
			public Object createInstance(IArgs args)
					throws ObjectCreationException {
				return SignLiveAPI.create();
			}
		});
		return service;
	}

}
