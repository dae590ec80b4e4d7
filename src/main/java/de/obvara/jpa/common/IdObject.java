/*
 * Adds an int identity to BasicPersistentObject, mapped to column c_id and generated by the
 * database, with -1 marking an object that has not been inserted. Lookups by id run JPQL through
 * the current thread's realm, while merge and getPersistenceUnit use the realm found for the
 * object's class. copy needs a subclass to override createEmptyObject, then carries over the id
 * and state flags through updateCopy.
 */
package de.obvara.jpa.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ObjectStreamException;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Query;

@MappedSuperclass
public class IdObject extends BasicPersistentObject {

	/**
	 * Meta helper bound to the realm machinery through de.obvara.jpa.db.DBMeta.
	 */
	public static abstract class DBMeta<T extends IdObject> extends
			de.obvara.jpa.db.DBMeta<T> {

		protected DBMeta(Class<T> clazz) {
			super(clazz);
		}

	}

	private static ILogger Log = PACKAGE.Log;

	// jpa primary key
	@Id
	@Column(name = "c_id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id = -1;

	public IdObject() {
		super();
	}

	public static <T extends IdObject> T selectById(
			Class<T> type, int id) {
		// Resolves the entity alias for the class, then delegates to the string variant; the cast
		// to T is unchecked.
		return (T) selectById(JPATools.getEntityAlias(type), id);
	}

	static public IdObject selectById(String entityName, int id) {
		// Runs against JPARealm.getRealm(), which is the thread's attached or default realm and
		// not the realm of the entity's class; it returns the first match or null.
		String s = "SELECT x from " + entityName + " x where x.id = :id";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query query = em.createQuery(s);
		query.setParameter("id", id);//$NON-NLS-1$
		List result = query.getResultList();
		if (result.size() > 0) {
			return (IdObject) result.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns an instance from createEmptyObject filled by updateCopy; subclasses that do not
	 * override createEmptyObject throw.
	 */
	public IdObject copy() {
		IdObject result = createEmptyObject();
		updateCopy(result);
		return result;
	}

	protected IdObject createEmptyObject() {
		throw new UnsupportedOperationException();
	}

	public int getId() {
		return id;
	}

	protected String getInstanceLabel() {
		return getClass().getName() + ":" + getId();//$NON-NLS-1$
	}

	@Override
	public String getPersistenceUnit() {
		return getRealm().getPersistenceUnit().getPersistenceUnitName();
	}

	@Override
	public Object getPrimaryKey() {
		// An unsaved object with id -1 yields null, and a stored one with id 7 yields Integer 7.
		return getId() < 0 ? null : getId();
	}

	@Override
	protected JPARealm getRealm() {
		return JPARealm.getRealm(getClass());
	}

	@Override
	protected boolean isLoaded() {
		// BasicPersistentObject.hookBeforeInsert uses this to throw when an object that already
		// has an id is inserted again.
		return id != -1;
	}

	public IdObject merge() {
		Log.log(Level.DEBUG,
				"merge " + getInstanceLabel());
		EntityManager em = getRealm().getEntityManager();
		return em.merge(this);
	}

	protected void resetHousekeeping() throws ObjectStreamException {
		id = -1;
	}
	
	protected void updateCopy(BasicPersistentObject target) {
		super.updateCopy(target);
		((IdObject)target).id=id;
	}

}
