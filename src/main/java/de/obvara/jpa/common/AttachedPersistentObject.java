package de.obvara.jpa.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;
import javax.persistence.Query;
import javax.persistence.Transient;

@MappedSuperclass
abstract public class AttachedPersistentObject<Owner extends IdObject> extends
		TrackedPersistentObject {

	/**
	 * Query helper for attached objects, filtering on the stored owner type alias and owner id.
	 */
	static public class DBMeta<I extends AttachedPersistentObject<IdObject>>
			extends IdObject.DBMeta<I> {

		@SuppressWarnings("rawtypes")
		protected DBMeta(Class<I> clazz) {
			super(clazz);
		}

		/**
		 * Select all {@link AttachedPersistentObject} that reference entity.
		 * 
		 * @param entity
		 *            The owner referenced by the result set.
		 * 
		 * @return A list of attached entities.
		 */
		public List<I> selectByOwner(IdObject entity) {
			// The filter keys must match the mapped field names entityType and entityId.
			Map<String, Object> filter = new HashMap<String, Object>();
			String type = JPATools.getEntityAlias(entity.getClass());
			int id = entity.getId();
			filter.put("entityType", type);
			filter.put("entityId", id);
			return query(filter);
		}

	}

	/**
	 * Select all {@link AttachedPersistentObject} of the given type that
	 * reference entity.
	 * 
	 * @param type
	 *            the attached entity class.
	 * @param entity
	 *            The owner referenced by the result set.
	 * @return A list of attached entities.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends AttachedPersistentObject> List<T> selectByOwner(
			Class<T> type, IdObject entity) {
		return selectByOwner(JPATools.getEntityAlias(type), entity);
	}

	/**
	 * The type is concatenated into JPQL as the entity name, so it must be an entity alias, not a
	 * class name.
	 */
	static public <T extends AttachedPersistentObject> List<T> selectByOwner(
			String type, IdObject entity) {
		EntityManager em = JPARealm.getRealm().getEntityManager();
		Query query = em
				.createQuery("SELECT x FROM "
						+ type
						+ " x where x.entityId = :entityId AND x.entityType = :entityType"); //$NON-NLS-1$
		String entityType = JPATools.getEntityAlias(entity.getClass());
		int entityId = entity.getId();
		query.setParameter("entityType", entityType);
		query.setParameter("entityId", entityId);
		return query.getResultList();
	}

	@Column(name = "c_entity_type")
	private String entityType;

	@Column(name = "c_entity_id")
	private int entityId;

	@Transient
	private Owner entity;

	/**
	 * The owner may only receive its generated id after this object was queued, so the stored id
	 * is refreshed before the final persist.
	 */
	@Override
	public void checkUndeclaredAssociations() {
		if (entity != null && entityId != entity.getId()) {
			entityId = entity.getId();
		}
	}

	/**
	 * Convert the stored association (entityType/entityId) to an entity
	 * reference
	 * 
	 * @return the referenced entity or null
	 */
	@SuppressWarnings("unchecked")
	protected Owner deriveEntity() {
		// No stored type means no owner; a type of null with id -1 is what hookBeforeInsert writes
		// for a missing owner.
		if (getEntityType() == null) {
			return null;
		}
		return (Owner) IdObject.selectById(getEntityType(), getEntityId());
	}

	/**
	 * The owner is resolved lazily and cached until setEntityId or setEntityType clears it.
	 */
	public Owner getEntity() {
		if (entity == null) {
			entity = deriveEntity();
		}
		return entity;
	}

	/**
	 * A live owner reference wins over the stored column, so an owner saved after being set still
	 * reports its current id.
	 */
	public int getEntityId() {
		if (entity != null) {
			return entity.getId();
		}
		return entityId;
	}

	public String getEntityType() {
		if (entity != null) {
			return JPATools.getEntityAlias(entity.getClass());
		}
		return entityType;
	}

	/**
	 * Always true, so JPASession defers every attached object to the last commit phase, after
	 * owners are flushed.
	 */
	@Override
	public boolean hasUndeclaredAssociations() {
		return true;
	}

	@Override
	public void hookBeforeInsert() {
		// Stored columns are written from the transient owner here, since only the columns are
		// mapped.
		if (entity == null) {
			if (entityType == null) {
				entityId = -1;
			}
		} else {
			entityType = JPATools.getEntityAlias(entity.getClass());
			entityId = entity.getId();
		}
		super.hookBeforeInsert();
	}

	public void setEntity(Owner entity) {
		if (!willChange("entity", null, null)) { //$NON-NLS-1$
			return;
		}
		// Even an unchanged owner marks the object dirty, because willChange runs before this
		// identity check.
		if (this.entity == entity) {
			return;
		}
		this.entity = entity;
	}

	public void setEntityId(int entityId) {
		if (!willChange("entityId", null, null)) { //$NON-NLS-1$
			return;
		}
		this.entityId = entityId;
		// Drops the cached owner so the next getEntity resolves the new id.
		this.entity = null;
	}

	public void setEntityType(String entityType) {
		if (!willChange("entityType", null, null)) { //$NON-NLS-1$
			return;
		}
		this.entityType = entityType;
		this.entity = null;
	}

}
