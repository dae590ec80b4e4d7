/*
 * Ties an EntityManager's lifetime to the certificate store dialog: dialogWillOpen reports an
 * error and vetoes the opening if the database is not started, otherwise creates a manager that
 * dialogClosed closes.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.CertificateStoreListenerAdapter;

import de.obvara.tools.event.Event;
import de.obvara.tools.reporter.Reporter;

import javax.persistence.EntityManager;

public class CertificateStoreEntitiyManagerDecorator extends
		CertificateStoreListenerAdapter {

	private EntityManager entityManager;

	public void dialogClosed(Event ev) {
		// The null check covers a close after a vetoed open, where no manager was created.
		if (entityManager != null) {
			entityManager.close();
			entityManager = null;
		}
	}

	public void dialogWillOpen(Event ev) {
		if(!CertificateDBEnvironment.get().getCertificateDB().isStarted()){
			Reporter.get().reportError("Error", "Database not available", null, 0);
			ev.veto();
			return;
		}
		entityManager = CertificateDBEnvironment.get().getCertificateDB()
				.createEntityManager();
	}

}
