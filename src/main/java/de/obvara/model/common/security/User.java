/*
 * A user entity with name, email, locked and administrator flags, owned credentials and group
 * memberships, plus static JPQL helpers run through the realm's entity manager. Associations in
 * both directions are kept in step: the add and remove methods change this side through the basic
 * methods and then call the other side's basic method, and contains checks stop duplicates. The
 * principal object is transient and is persisted only as an entity alias plus id.
 * updatePrincipalReference copies it into those columns, and it runs from
 * checkUndeclaredAssociations. getPrincipal loads it lazily from the columns.
 */
package de.obvara.model.common.security;

import de.obvara.aaa.permission.IPermission;
import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.JPATools;
import de.obvara.jpa.common.TrackedPersistentObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import javax.persistence.Transient;

@Entity
@Table(name = "t_user")
public class User extends TrackedPersistentObject {

	public static class DBMeta extends IdObject.DBMeta<User> {

		protected DBMeta() {
			super(User.class);
		}

		@Override
		public String createDefaultQuery(Map<String, Object> dbQueryModel) {
			return super.createDefaultQuery(dbQueryModel);
		}

	}

	public static final DBMeta META = new DBMeta();

	@SuppressWarnings("unchecked")
	public static List<User> all() {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query q = em.createQuery("SELECT x FROM User x");
		return q.getResultList();
	}

	public static int countAll() {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query q = em.createQuery("select count(x) from User x");
		// The count query result is read as a Number and narrowed to int.
		return ((Number) q.getSingleResult()).intValue();
	}

	public static int countUnlocked() {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		// Only rows whose locked flag is false are counted.
		Query q = em.createQuery(
				"select count(x) from User x where x.locked = false");
		return ((Number) q.getSingleResult()).intValue();
	}

	public static User create() {
		return new User();
	}

	public static User select(String name) {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query q = em.createQuery(
				"SELECT u FROM User u WHERE u.name = :name");
		q.setParameter("name", name);
		List<?> list = q.getResultList();
		// The query is not ordered, so with several users of the same name any one of them may be
		// returned; with none, the result is null.
		return (list.size() > 0) ? (User) list.get(0) : null;
	}

	@Transient
	private IdObject principal;

	/**
	 * The credential's user field owns the foreign key, which is why addCredential also calls
	 * basicSetUser on the credential.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "user", cascade = { CascadeType.ALL })
	private final List<Credential> credentials = new ArrayList<>();

	@Column(name = "c_locked", nullable = false)
	private boolean locked = false;

	@Column(name = "c_administrator", nullable = false)
	private boolean administrator = false;

	/**
	 * There is no cascade, so groups have to be persisted on their own.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "t_user_group", joinColumns = { @JoinColumn(name = "fk_user", referencedColumnName = "c_id") }, inverseJoinColumns = { @JoinColumn(name = "fk_group", referencedColumnName = "c_id") })
	private final List<Group> groups = new ArrayList<>();

	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_email")
	private String email;

	@Column(name = "c_principal_type")
	private String principalType;

	@Column(name = "c_principal_id")
	private int principalId;

	public void addCredential(Credential credential) {
		// A repeated add is a no-op, which keeps both sides free of duplicates.
		if (credentials.contains(credential)) {
			return;
		}
		basicAddCredential(credential);
		credential.basicSetUser(this);
	}

	public void addGroup(Group group) {
		if (groups.contains(group)) {
			return;
		}
		basicAddGroup(group);
		group.basicAddUser(this);
	}

	/**
	 * Only this side changes; the credential's back reference is left untouched.
	 */
	public void basicAddCredential(Credential credential) {
		if (!willChange("credentials", null, null)) {
			return;
		}
		credentials.add(credential);
	}

	public void basicAddGroup(Group group) {
		if (!willChange("groups", null, null)) {
			return;
		}
		groups.add(group);
	}

	public void basicRemoveCredential(Credential credential) {
		if (!willChange("credentials", null, null)) {
			return;
		}
		credentials.remove(credential);
	}

	public void basicRemoveGroup(Group group) {
		if (!willChange("groups", null, null)) {
			return;
		}
		groups.remove(group);
	}

	@Override
	public void checkUndeclaredAssociations() {
		// The principal columns are refreshed before the superclass check, so that check sees the
		// current principal.
		updatePrincipalReference();
		super.checkUndeclaredAssociations();
	}

	@Override
	public void delete() {
		// The loop runs over a copy because removeGroup shrinks groups while it iterates.
		for (Group group : new ArrayList<>(groups)) {
			removeGroup(group);
		}
		super.delete();
	}

	protected IdObject derivePrincipal() {
		// With no type stored there is nothing to look up; otherwise the entity is loaded by alias
		// and id.
		if (getPrincipalType() == null) {
			return null;
		}
		return IdObject.selectById(getPrincipalType(), getPrincipalId());
	}

	public Credential getCredential(String context) {
		for (Credential credential : getCredentials()) {
			if (context.equals(credential.getContext())) {
				return credential;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Credential> T getCredential(String context, Class<T> clazz) {
		for (Credential credential : getCredentials()) {
			// Both context and type must match, so a credential with a matching context but
			// another type is skipped and the search continues.
			if (context.equals(credential.getContext()) && clazz.isInstance(credential)) {
				return (T) credential;
			}
		}
		return null;
	}

	public List<Credential> getCredentials() {
		return credentials;
	}

	public String getEmail() {
		return email;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public String getLabel() {
		// With name admin and no email the label is just admin; with an email it becomes the name,
		// a dash, then the email.
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		if (getEmail() != null) {
			sb.append(" - ");
			sb.append(getEmail());
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	/**
	 * Return a list of all {@link IPermission} granted to this user through
	 * its groups.
	 * 
	 * @return The list of permissions available.
	 */
	public List<IPermission> getPermissions() {
		// Permissions shared by two groups appear twice, because nothing removes duplicates.
		List<IPermission> permissions = new ArrayList<>();
		for (Group group : getGroups()) {
			permissions.addAll(group.getPermissions());
		}
		return permissions;
	}

	public IdObject getPrincipal() {
		// The result is cached. If derivePrincipal yields null, the lookup is repeated on every
		// call.
		if (this.principal == null) {
			this.principal = derivePrincipal();
		}
		return this.principal;
	}

	public int getPrincipalId() {
		return principalId;
	}

	public String getPrincipalType() {
		return principalType;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public boolean isLocked() {
		return locked;
	}

	public void removeCredential(Credential credential) {
		if (!credentials.contains(credential)) {
			return;
		}
		basicRemoveCredential(credential);
		credential.basicSetUser(null);
	}

	public void removeGroup(Group group) {
		if (!groups.contains(group)) {
			return;
		}
		basicRemoveGroup(group);
		group.basicRemoveUser(this);
	}

	public void setAdministrator(boolean administrator) {
		if (!willChange("administrator", null, null)) {
			return;
		}
		this.administrator = administrator;
	}

	public void setEmail(String email) {
		if (!willChange("email", null, null)) {
			return;
		}
		this.email = email;
	}

	public void setLocked(boolean locked) {
		if (!willChange("locked", null, null)) {
			return;
		}
		this.locked = locked;
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	/**
	 * Set the user principal to be represented by this object.
	 * 
	 * @param principal
	 */
	public void setPrincipal(IdObject principal) {
		if (!willChange("principal", null, null)) {
			return;
		}
		// Setting the same instance again changes nothing.
		if (this.principal == principal) {
			return;
		}
		this.principal = principal;
		// The alias and id columns are written right away from the new object.
		updatePrincipalReference();
	}

	/**
	 * Set the user principal id to be represented by this object.
	 * 
	 * 
	 * @param id
	 */
	public void setPrincipalId(int id) {
		if (!willChange("principalId", null, null)) {
			return;
		}
		this.principalId = id;
		// Clearing the cache makes the next getPrincipal load the entity that matches the new id.
		this.principal = null;
	}

	/**
	 * Set the user principal type to be represented by this object.
	 * 
	 * 
	 * @param principalType
	 */
	public void setPrincipalType(String principalType) {
		if (!willChange("principalType", null, null)) {
			return;
		}
		this.principalType = principalType;
		this.principal = null;
	}

	/**
	 * With no principal, the type becomes null and the id -1; otherwise the type becomes the
	 * entity alias of the principal's class and the id becomes its id.
	 */
	protected void updatePrincipalReference() {
		if (this.principal == null) {
			this.principalType = null;
			this.principalId = -1;
		} else {
			this.principalType = JPATools.getEntityAlias(this.principal
					.getClass());
			this.principalId = this.principal.getId();
		}
	}

}
