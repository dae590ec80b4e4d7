package com.rentatix.security.certstore;

import de.obvara.tools.event.Event;

/**
 * An {@link ICertificateStoreListener} doing nothing, to be extended.
 */
public class CertificateStoreListenerAdapter implements ICertificateStoreListener {

	@Override
	public void dialogClosed(Event ev) {
		// nop
	}

	@Override
	public void dialogWillOpen(Event ev) {
		// nop
	}
}
