package de.obvara.tools.mail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * A way to hand a mail to the user's mail program, which may show it before sending. The
 * gateways are registered with {@link #register(InteractiveMailGateway)} or found through
 * {@link ServiceLoader}; {@link #get()} answers the preferred one, else the first one.
 */
public abstract class InteractiveMailGateway {

	private static final List<InteractiveMailGateway> gateways = new ArrayList<>();

	private static boolean loaded = false;

	/**
	 * The gateway to use; without any gateway one that refuses to send.
	 */
	public static synchronized InteractiveMailGateway get() {
		// loaded is set before the lookup, so the lookup is never retried, even when it finds
		// nothing.
		if (!loaded) {
			loaded = true;
			Iterator<InteractiveMailGateway> it = ServiceLoader
					.load(InteractiveMailGateway.class, InteractiveMailGateway.class.getClassLoader())
					.iterator();
			while (true) {
				try {
					// hasNext and next both stay inside the try, because either can throw for a
					// broken provider; that entry is dropped and the iteration goes on.
					if (!it.hasNext()) {
						break;
					}
					InteractiveMailGateway gateway = it.next();
					// A found gateway equal to one already in the list is not added a second time.
					if (!gateways.contains(gateway)) {
						gateways.add(gateway);
					}
				} catch (ServiceConfigurationError | LinkageError e) {
					// a gateway that cannot be loaded here is left out
				}
			}
		}
		// The first preferred gateway in list order wins. Registered gateways always come before
		// found ones, because register inserts at the front.
		for (InteractiveMailGateway gateway : gateways) {
			if (gateway.isPreferred()) {
				return gateway;
			}
		}
		if (!gateways.isEmpty()) {
			return gateways.get(0);
		}
		// A new refusing gateway is made on each call and is not added to the list, so a later
		// register still takes effect.
		return new InteractiveMailGateway() {
			@Override
			public void send(SimpleMail mail, boolean interactive) throws MailException {
				throw new MailException("no mail gateway available");
			}
		};
	}

	public static synchronized void register(InteractiveMailGateway gateway) {
		// No check for duplicates; the most recently registered gateway comes first.
		gateways.add(0, gateway);
	}

	public static synchronized void unregister(InteractiveMailGateway gateway) {
		gateways.remove(gateway);
	}

	/**
	 * True when this gateway should be used before others.
	 */
	public boolean isPreferred() {
		return false;
	}

	/**
	 * Hands the mail over; interactive lets the user see and edit it before sending.
	 */
	public abstract void send(SimpleMail mail, boolean interactive) throws MailException;
}
