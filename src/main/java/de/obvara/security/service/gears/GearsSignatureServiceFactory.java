/*
 * Each call builds a new GearsSignatureService bound to this factory; the creation args passed in
 * are not read.
 */
package de.obvara.security.service.gears;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GearsSignatureServiceFactory extends CommonServiceFactory<GearsSignatureService> {

	@Override
	protected GearsSignatureService basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new GearsSignatureService(this);
	}

}
