package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.transaction.TransactionTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

/**
 * 
 * A simple entity class that keeps track of its status (dirty/persistent/...)
 * 
 */
@MappedSuperclass
abstract public class BasicPersistentObject implements IPersistentObject,
		Serializable, IPresentationSupport, INotificationSupport {

	// fields that are not to be managed by jpa

	// is the object persistent?
	private transient boolean persistent = false;

	// have we modified the object?
	private transient boolean dirty = true;

	private static ILogger Log = PACKAGE.Log;

	private transient EventDispatcher dispatcher = new EventDispatcher(this);

	protected BasicPersistentObject() {
		super();
	}

	public void addNotificationListener(EventType eventMask,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventMask, listener);
	}

	protected String basicGetLabel() {
		return toString();
	}

	/**
	 * Only called by JPASession for objects that report undeclared associations, just before their
	 * final persist.
	 */
	public void checkUndeclaredAssociations() {
		// by default there are no undeclared associations to rebuild
	}

	public void delete() {
		Log.log(Level.DEBUG, "delete " + getClass().getName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
				+ basicGetLabel());
		// Deletion is queued on the current session and executed when the root session commits.
		JPASession session = (JPASession) TransactionTools.getResource(
				JPASessionType.get(), true);
		session.remove(this);
	}

	public String getDescription() {
		return getTip();
	}

	@Override
	public EntityManager getEntityManager() {
		return getRealm().getEntityManager();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return String.valueOf(getPrimaryKey());
	}

	@Override
	public String getPersistenceUnit() {
		return null;
	}

	@Override
	abstract public Object getPrimaryKey();

	protected JPARealm getRealm() {
		return JPARealm.getRealm(getPersistenceUnit());
	}

	public String getTip() {
		return getLabel();
	}

	public boolean hasUndeclaredAssociations() {
		// by default all associations are declared
		return false;
	}

	@PostPersist
	public void hookAfterInsert() {
		Log.log(Level.DEBUG,
				"inserted " + getClass().getName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
						+ basicGetLabel());
		persistent = true;
		dirty = false;
		triggerEvent(new AfterInsertEvent(this));
	}

	@PostLoad
	public void hookAfterLoad() {
		Log.log(Level.DEBUG, "loaded " + getClass().getName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
				+ basicGetLabel());
		// Only objects with a database identity count as persistent; the base isLoaded always says
		// false.
		if (isLoaded()) {
			// only objects with a database identity are persistent
			persistent = true;
			dirty = false;
		}
		triggerEvent(new AfterLoadEvent(this));
	}

	@PostRemove
	public void hookAfterRemove() {
		Log.log(Level.DEBUG, "removed " + getClass().getName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
				+ basicGetLabel());
		persistent = false;
		dirty = false;
		triggerEvent(new AfterRemoveEvent(this));
	}

	@PostUpdate
	public void hookAfterUpdate() {
		Log.log(Level.DEBUG, "updated " + getClass().getName() + ":" //$NON-NLS-1$ //$NON-NLS-2$
				+ basicGetLabel());
		persistent = true;
		dirty = false;
		triggerEvent(new AfterUpdateEvent(this));
	}

	@PrePersist
	public void hookBeforeInsert() {
		// An object that already has an identity must not be inserted again; subclasses define
		// identity through isLoaded.
		if (isLoaded()) {
			// forbid persisting an object that is already persistent
			throw new IllegalStateException("re-insert persistent object"); //$NON-NLS-1$
		}
		triggerEvent(new BeforeInsertEvent(this));
	}

	@PreRemove
	public void hookBeforeRemove() {
		triggerEvent(new BeforeRemoveEvent(this));
	}

	@PreUpdate
	public void hookBeforeUpdate() {
		triggerEvent(new BeforeUpdateEvent(this));
	}

	public boolean isDirty() {
		return dirty;
	}

	protected boolean isLoaded() {
		return false;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * The dirty flag starts true for new instances and is cleared by the post-insert, post-update
	 * and post-remove callbacks.
	 */
	public void markDirty() {
		dirty = true;
	}

	public void removeNotificationListener(EventType eventMask,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventMask, listener);
	}

	public void resetDirty() {
		dirty = false;
	}

	/**
	 * Move a new instance or dirty object into persistent state.
	 * 
	 */
	public void save() {
		Log.log(Level.DEBUG,
				"save " + getClass().getName() + ":" + basicGetLabel()); //$NON-NLS-1$ //$NON-NLS-2$
		// we join the current transaction or the persistence is done
		// automatically at the end of the transaction
		JPASession session = (JPASession) TransactionTools.getResource(
				JPASessionType.get(), true);
		session.persist(this);
	}

	public void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Copies status flags only; persistent fields are left to subclasses.
	 */
	protected void updateCopy(BasicPersistentObject target) {
		target.dirty = dirty;
		target.persistent = persistent;
	}

	/**
	 * called to notify that the value of a certain property is about to change.
	 * Return true means, the value will really be changed.
	 */
	protected boolean willChange(String name, Object oldValue, Object newValue) {
		markDirty();
		return true;
	}

}
