/*
 * Service container whose listener is an IBMMQListener, created through createListener;
 * getListener narrows the inherited listener to that type.
 */
package de.obvara.service.jms;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.jms.IBMMQListener;
import de.obvara.uls.jms.JMSListener;

public class IBMMQServiceContainer extends JMSServiceContainer {

	public IBMMQServiceContainer() {
		super();
	}

	@Override
	protected JMSListener createListener() throws ObjectCreationException {
		return new IBMMQListener();
	}

	@Override
	public IBMMQListener getListener() {
		return (IBMMQListener) super.getListener();
	}
}
