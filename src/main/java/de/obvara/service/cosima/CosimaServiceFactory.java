/*
 * Creates CosimaService instances bound to this factory as their functor factory, and reports
 * CosimaService as the type it produces.
 */
package de.obvara.service.cosima;

import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class CosimaServiceFactory extends ScriptedServiceFactory<CosimaService> {

	public CosimaServiceFactory() {
		super();
	}

	@Override
	protected CosimaService basicCreateInstance(IArgs args) {
		return new CosimaService(this);
	}

	public Class getResultType() {
		return CosimaService.class;
	}
}
