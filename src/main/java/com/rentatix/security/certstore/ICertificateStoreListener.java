package com.rentatix.security.certstore;

import de.obvara.tools.event.Event;

/**
 * Is told when the certificate store is opened for editing (the dialog) and closed again; a
 * listener may veto the opening.
 */
public interface ICertificateStoreListener {

	public void dialogClosed(Event ev);

	/**
	 * A listener vetoes through the event; the store checks for a veto after each listener.
	 */
	public void dialogWillOpen(Event ev);
}
