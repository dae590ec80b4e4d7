/*
 * Factory for RFC3161TimestampService: each basicCreateInstance call builds a new service bound to
 * this factory, and getResultType reports that class.
 */
package de.obvara.security.service.timestamp;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class RFC3161TimestampServiceFactory extends ScriptedServiceFactory {

	public RFC3161TimestampServiceFactory() {
	}

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new RFC3161TimestampService(this);
	}

	public Class getResultType() {
		return RFC3161TimestampService.class;
	}

}
