/*
 * Factory whose basicCreateInstance answers each request with a new IBMMQServiceContainer,
 * ignoring the arguments it is given.
 */
package de.obvara.service.jms;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

/**
 * A {@link IBMMQServiceContainerFactory} is here.
 * 
 */
public class IBMMQServiceContainerFactory extends
		CommonServiceContainerFactory {

	public IBMMQServiceContainerFactory() {
		super();
	}

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args) {
		return new IBMMQServiceContainer();
	}

}
