/*
 * Abstract base for the certificate-store tree. All kinds share table t_clitem, told apart by
 * c_type. Each item has a name, an optional parent folder and an index among its siblings. A
 * transient attribute map holds values that are not persisted. DBMeta adds parent-based child
 * queries, ordered by index, for the item type it is bound to.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.Realm;
import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_clitem")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.STRING)
@Realm(name = "certificates")
abstract public class CLItem extends TrackedPersistentObject {

	public final static DBMeta<CLItem> META = new DBMeta<CLItem>(
			CLItem.class);

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Position among the parent's children. CLFolder sets -1 on detached or just-inserted items.
	 */
	@Column(name = "c_index", nullable = false)
	private int index;

	@JoinColumn(name = "fk_parent")
	@ManyToOne
	private CLFolder parent;

	@Column(name = "c_name", nullable = false)
	private String name;

	/**
	 * Transient, so these attributes are not stored in the database and are lost when an item is
	 * reloaded.
	 */
	private transient AttributeMap attributes = new AttributeMap();

	protected CLItem() {
		super();
	}

	public Object getAttribute(Object name) {
		return attributes.getAttribute(name);
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public CLFolder getParent() {
		return parent;
	}

	/**
	 * Built recursively from the root. Example: "b" inside folder "a", which has no parent, yields
	 * "/a/b".
	 */
	public String getPath() {
		String path = "/" + getName();
		if (getParent() != null) {
			path = getParent().getPath() + path;
		}
		return path;
	}

	/**
	 * Removes the attribute of name <i>key</i>.
	 * 
	 * @param key
	 *            The key of the attribute to remove.
	 * 
	 * @return The attribute value, if available, <code>null</code> otherwise.
	 */
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Sets a attribute of name <i>key</i> to the value <i>value</i>.
	 * 
	 * @param key
	 *            The key of the attribute to set.
	 * @param value
	 *            The value of the attribute to set.
	 * 
	 * @return The attribute value, if available, <code>null</code> otherwise.
	 */
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Assigns only when willChange allows it. setIndex and setParent assign directly.
	 */
	public void setName(String name) {
		if (willChange("name", this.name, name)) {
			this.name = name;
		}
	}

	public void setParent(CLFolder parent) {
		this.parent = parent;
	}

	public static class DBMeta<T extends CLItem> extends IdObject.DBMeta<T> {

		protected DBMeta(Class<T> clazz) {
			super(clazz);
		}

		/**
		 * Counts rows of this meta's type whose parent is the given folder.
		 */
		public int countChildren(CLFolder folder) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("parent", folder);
			return count(param);
		}

		/**
		 * Appends the ordering to the default query by alias x, so that query must name its entity
		 * x.
		 */
		public List<T> selectChildren(CLFolder folder) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("parent", folder);
			return query(createDefaultQuery(param) + " ORDER BY x.index ASC",
					param);
		}

		/**
		 * Returns children whose index is at least startIndex, inclusive, in index order, from a
		 * hand-built JPQL query.
		 */
		public List<T> selectChildren(CLFolder folder, int startIndex) {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT x FROM ");
			sbQuery.append(getEntityAlias());
			sbQuery.append(" x WHERE x.parent = :parent AND x.index >= :startIndex ORDER BY x.index ASC");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("parent", folder);
			param.put("startIndex", startIndex);		
			return query(getEntityManager().createQuery(sbQuery.toString()),
					param);
		}
	}
}
