/*
 * Base for JMS containers: subclasses supply the listener through createListener, getListener
 * narrows its type, binding to a protocol session defaults to off, and stopping the connector
 * stops the listener before the inherited stop runs.
 */
package de.obvara.service.jms;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.jms.JMSListener;

/**
 * An intermediate class for all other JMS containers.
 * 
 */
public abstract class JMSServiceContainer extends ULSServiceContainer {

	public JMSServiceContainer() {
	}

	@Override
	protected abstract JMSListener createListener() throws ObjectCreationException;

	@Override
	public JMSListener getListener() {
		return (JMSListener) super.getListener();
	}

	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	@Override
	protected void stopConnector() throws Exception {
		getListener().stop();
		super.stopConnector();
	}

}
