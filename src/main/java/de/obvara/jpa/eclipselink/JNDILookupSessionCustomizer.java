package de.obvara.jpa.eclipselink;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Session;

/**
 * Sets the lookup type of the session's JNDI connector.
 */
public class JNDILookupSessionCustomizer implements SessionCustomizer {

	/**
	 * Casts without checking; a connector other than JNDIConnector fails with ClassCastException
	 * when the session is customized.
	 */
	public void customize(Session session) throws Exception {
		// the login's connector is expected to be a JNDIConnector
		((JNDIConnector) session.getLogin().getConnector()).setLookupType(1);
	}

}
