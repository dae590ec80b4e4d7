/*
 * JPASession relies on this contract at commit time, asking each queued object for its entity
 * manager, its persistence state and its undeclared associations.
 */
package de.obvara.jpa.common;

import javax.persistence.EntityManager;

public interface IPersistentObject {

	void checkUndeclaredAssociations();

	public EntityManager getEntityManager();

	public String getPersistenceUnit();

	public Object getPrimaryKey();

	boolean hasUndeclaredAssociations();

	boolean isDirty();

	boolean isPersistent();

	void resetDirty();

	void save();

}
