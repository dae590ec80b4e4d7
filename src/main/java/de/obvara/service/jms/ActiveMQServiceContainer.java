/*
 * Service container whose listener is an ActiveMQListener, created through createListener;
 * getListener narrows the inherited listener to that type.
 */
package de.obvara.service.jms;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.jms.ActiveMQListener;
import de.obvara.uls.jms.JMSListener;

public class ActiveMQServiceContainer extends JMSServiceContainer {

	public ActiveMQServiceContainer() {
		super();
	}

	@Override
	protected JMSListener createListener() throws ObjectCreationException {
		return new ActiveMQListener();
	}

	@Override
	public ActiveMQListener getListener() {
		return (ActiveMQListener) super.getListener();
	}

}
