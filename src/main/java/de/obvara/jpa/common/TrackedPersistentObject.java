/*
 * Adds creation and change timestamps and a JPA version column to IdObject. The insert hook stamps
 * both timestamps, the update hook refreshes only the change time, and resetHousekeeping clears
 * all three before the superclass reset.
 */
package de.obvara.jpa.common;

import java.io.ObjectStreamException;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

@MappedSuperclass
public class TrackedPersistentObject extends IdObject {

	@Column(name = "c_created")
	private Timestamp created;

	@Column(name = "c_changed")
	private Timestamp changed;

	@Version
	@Column(name = "c_update")
	private int update;

	public Timestamp getChanged() {
		return changed;
	}

	public Timestamp getCreated() {
		return created;
	}

	public int getUpdate() {
		return update;
	}

	@Override
	public void hookBeforeInsert() {
		super.hookBeforeInsert();
		final Date date = new Date();
		final Timestamp now = new Timestamp(date.getTime());
		// Only null fields are stamped, so values set before insert are kept; when both are
		// stamped they get the same instant.
		if (created == null) {
			setCreated(now);
		}
		if (changed == null) {
			setChanged(now);
		}
	}

	@Override
	public void hookBeforeUpdate() {
		super.hookBeforeUpdate();
		final Date date = new Date();
		final Timestamp now = new Timestamp(date.getTime());
		setChanged(now);
	}

	@Override
	protected void resetHousekeeping() throws ObjectStreamException {
		created = null;
		changed = null;
		update = 0;
		super.resetHousekeeping();
	}

	public void setChanged(final Timestamp changed) {
		this.changed = changed;
	}

	public void setCreated(final Timestamp created) {
		this.created = created;
	}

	protected void setUpdate(final int update) {
		this.update = update;
	}

}
