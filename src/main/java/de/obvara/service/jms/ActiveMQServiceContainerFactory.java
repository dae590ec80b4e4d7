/*
 * Factory whose basicCreateInstance answers each request with a new ActiveMQServiceContainer,
 * ignoring the arguments it is given.
 */
package de.obvara.service.jms;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

/**
 * A {@link ActiveMQServiceContainerFactory} is here.
 * 
 */
public class ActiveMQServiceContainerFactory extends
		CommonServiceContainerFactory {

	public ActiveMQServiceContainerFactory() {
		super();
	}

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args) {
		return new ActiveMQServiceContainer();
	}

}
