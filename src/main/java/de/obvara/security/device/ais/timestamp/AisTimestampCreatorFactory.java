/*
 * Creates AisTimestampCreator instances bound to the device set on this factory; the arguments
 * passed in are ignored, so every creator shares that device.
 */
package de.obvara.security.device.ais.timestamp;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class AisTimestampCreatorFactory extends
		CommonSecurityApplicationFactory<AisTimestampDevice, AisTimestampCreator> {

	@Override
	protected AisTimestampCreator basicCreateApp(IArgs params)
			throws ObjectCreationException {
		return new AisTimestampCreator(getDevice());
	}
}
