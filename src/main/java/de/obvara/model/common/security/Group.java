package de.obvara.model.common.security;

import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.TrackedPersistentObject;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Query;
import javax.persistence.Table;

/**
 * A named set of permissions and users. Both associations are bidirectional and are kept in step
 * by add/remove paired with basic* methods.
 */
@Entity
@Table(name = "t_group")
@SuppressWarnings("serial")
public class Group extends TrackedPersistentObject {

	public static List<Group> all() {
		return JPARealm.getRealm().getEntityManager()
				.createQuery("SELECT r FROM Group r").getResultList();
	}

	public static Group create() {
		return new Group();
	}

	public static Group select(String name) {
		EntityManager entityManager = JPARealm.getRealm().getEntityManager();

		Query query = entityManager
				.createQuery("SELECT r FROM Group r WHERE r.name = :name");
		query.setParameter("name", name);
		List<Group> list = query.getResultList();
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * One end of the group permission association: The permissions of the
	 * group.
	 */
	@OneToMany(mappedBy = "group", fetch = FetchType.LAZY, cascade = { CascadeType.ALL })
	private final List<Permission> permissions = new ArrayList<Permission>();

	/**
	 * The users assigned to the group.
	 */
	@ManyToMany(mappedBy = "groups", fetch = FetchType.LAZY)
	@JoinTable(name = "t_user_group", joinColumns = { @JoinColumn(name = "fk_group", referencedColumnName = "c_id") }, inverseJoinColumns = { @JoinColumn(name = "fk_user", referencedColumnName = "c_id") })
	private final List<User> users = new ArrayList<User>();

	/**
	 * The name of the group.
	 */
	@Column(name = "c_name", nullable = false)
	private String name;

	/**
	 * Adding a permission that is already present does nothing. Otherwise both sides are linked:
	 * this list and the permission's group.
	 */
	public void addPermission(Permission permission) {
		if (permissions.contains(permission)) {
			return;
		}
		basicAddPermission(permission);
		permission.basicSetGroup(this);
	}

	/**
	 * Links the user to the group on both sides. The users list is the inverse side of the
	 * mapping, so the owning side is User.groups.
	 */
	public void addUser(User user) {
		if (users.contains(user)) {
			return;
		}
		basicAddUser(user);
		user.basicAddGroup(this);
	}

	/*
	 * Adds to the permissions association without touching the other end.
	 * Needed for proper bi-directed association handling.
	 */
	public void basicAddPermission(Permission permission) {
		if (!willChange("permissions", null, null)) {
			return;
		}
		this.permissions.add(permission);
	}

	/*
	 * Adds to the users association without touching the other end. Needed
	 * for proper bi-directed association handling.
	 */
	public void basicAddUser(User user) {
		if (!willChange("users", null, null)) {
			return;
		}
		this.users.add(user);
	}

	public void basicRemovePermission(Permission permission) {
		if (!willChange("permissions", null, null)) {
			return;
		}
		this.permissions.remove(permission);
	}

	public void basicRemoveUser(User user) {
		if (!willChange("users", null, null)) {
			return;
		}
		this.users.remove(user);
	}

	/**
	 * Check identity by id.
	 * 
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Group)) {
			return false;
		}
		return ((Group) other).getId() == getId();
	}

	public String getName() {
		return name;
	}

	/**
	 * A collection of Permissions that are assigned to this group. This
	 * property is lazy fetched.
	 * 
	 * @return The collection of Permissions.
	 */
	public List<Permission> getPermissions() {
		return permissions;
	}

	/**
	 * A collection of users that are assigned to this group.
	 * 
	 * @return The collection of User.
	 */
	public List<User> getUsers() {
		return users;
	}

	/**
	 * Remove the permission from the group permission association.
	 */
	public void removePermission(Permission permission) {
		if (!permissions.contains(permission)) {
			return;
		}
		basicRemovePermission(permission);
		permission.basicSetGroup(null);
	}

	/**
	 * Remove the user from the group user association.
	 */
	public void removeUser(User user) {
		if (!users.contains(user)) {
			return;
		}
		basicRemoveUser(user);
		user.basicRemoveGroup(this);
	}

	/**
	 * The property name passed to willChange here is "entity", not "name".
	 */
	public void setName(String name) {
		if (!willChange("entity", null, null)) {
			return;
		}
		this.name = name;
	}
}
