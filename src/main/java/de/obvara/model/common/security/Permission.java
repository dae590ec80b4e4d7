package de.obvara.model.common.security;

import de.obvara.aaa.permission.IPermission;
import de.obvara.jpa.common.TrackedPersistentObject;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A permission allowing users to access.
 */
@Entity
@Table(name = "t_permission")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.STRING)
public abstract class Permission extends TrackedPersistentObject implements
		IPermission {

	/**
	 * The many-to-one side cascades everything but removal, so removing a permission leaves its
	 * group in place.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = { CascadeType.PERSIST,
			CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@JoinColumn(name = "fk_group", nullable = false)
	private Group group;

	/**
	 * Set the group without handling any associations.
	 * 
	 * 
	 * @param group
	 *            The group to be set.
	 */
	public void basicSetGroup(Group group) {
		if (!willChange("group", null, null)) {
			return;
		}
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Set the group this permission belongs to.
	 * 
	 * @param group
	 */
	public void setGroup(Group group) {
		// The identity check keeps a repeated call from removing and re-adding the permission in
		// its group.
		if (this.group == group) {
			return;
		}
		Group groupOld = this.group;
		// The old group drops this permission before the new one is set, so the permission is
		// never listed in two groups.
		if (groupOld != null) {
			groupOld.basicRemovePermission(this);
		}
		basicSetGroup(group);
		// This reads the field rather than the argument, so a group vetoed by willChange is not
		// given this permission.
		if (this.group != null) {
			this.group.basicAddPermission(this);
		}
	}

}
