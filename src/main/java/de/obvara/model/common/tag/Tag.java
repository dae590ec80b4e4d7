/*
 * Persists a name/value pair in table t_tag, attached to an owning IdObject through the inherited
 * AttachedPersistentObject base. The shared static DBMeta instance finds tags for an owner by
 * building an option map of the owner's entity alias, id and tag name (optionally value) and
 * passing it to the inherited query helpers.
 */
package de.obvara.model.common.tag;

import de.obvara.jpa.common.AttachedPersistentObject;
import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPATools;
import de.obvara.jpa.common.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A name/value tag attached to an owning object.
 */
@Entity
@Table(name = "t_tag")
@Realm(name = "common")
public class Tag extends AttachedPersistentObject<IdObject> {

	public static final DBMeta META = new DBMeta();

	@Column(name = "c_name")
	private String name;

	@Column(name = "c_value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String value) {
		// Assignment is skipped when willChange returns false for the property "name"; setValue
		// follows the same pattern.
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = value;
	}

	public void setValue(String value) {
		if (!willChange("value", null, null)) {
			return;
		}
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static class DBMeta extends AttachedPersistentObject.DBMeta<Tag> {
		protected DBMeta() {
			super(Tag.class);
		}

		/**
		 * Returns every matching tag for the owner and name, while selectSingleByOwner passes the
		 * same keys to querySingle instead.
		 */
		public List<Tag> selectByOwner(IdObject object, String name) {
			Map options = new HashMap();
			// The owner is keyed by entity alias plus id, so owners of different entity types
			// sharing an id stay distinct.
			options.put("entityType", JPATools.getEntityAlias(object.getClass()));
			options.put("entityId", object.getId());
			options.put("name", name);
			return query(options);
		}

		public Tag selectSingleByOwner(IdObject object, String name) {
			Map options = new HashMap();
			options.put("entityType", JPATools.getEntityAlias(object.getClass()));
			options.put("entityId", object.getId());
			options.put("name", name);
			return (Tag)querySingle(options);
		}

		public Tag selectSingleByOwner(IdObject object, String name, String value) {
			Map options = new HashMap();
			options.put("entityType", JPATools.getEntityAlias(object.getClass()));
			options.put("entityId", object.getId());
			options.put("name", name);
			// Adding the value narrows the match to one exact name/value pair.
			options.put("value", value);
			return (Tag)querySingle(options);
		}
	}
}
