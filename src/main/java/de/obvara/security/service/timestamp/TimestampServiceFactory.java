/*
 * Factory for TimestampService: each basicCreateInstance call builds a new service bound to this
 * factory, and getResultType reports that class.
 */
package de.obvara.security.service.timestamp;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class TimestampServiceFactory extends ScriptedServiceFactory {

	public TimestampServiceFactory() {
	}

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new TimestampService(this);
	}

	public Class getResultType() {
		return TimestampService.class;
	}

}
