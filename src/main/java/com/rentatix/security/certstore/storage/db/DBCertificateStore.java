/*
 * Ties the open and close steps of the default certificate store to an EntityManager from the
 * shared certificate database.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.DefaultCertificateStore;

import de.obvara.tools.reporter.Reporter;

import javax.persistence.EntityManager;

public class DBCertificateStore extends DefaultCertificateStore
{

    private EntityManager entityManager;

    @Override
    protected void basicClosed()
    {
        super.basicClosed();
        // Because the field is cleared after closing, a second close skips it.
        if (entityManager != null) {
            entityManager.close();
            entityManager = null;
        }
    }

    @Override
    protected void basicOpen()
    {
        // If the database is not started, an error is reported and super.basicOpen is skipped, so
        // the store stays unopened and has no entity manager.
        if (!CertificateDBEnvironment.get().getCertificateDB().isStarted()) {
            Reporter.get().reportError("Error",
                "Database not available",
                null,
                0);
            return;
        }
        entityManager =
            CertificateDBEnvironment.get().getCertificateDB().createEntityManager();
        super.basicOpen();
    }

}
