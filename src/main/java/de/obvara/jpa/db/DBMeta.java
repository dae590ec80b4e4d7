/*
 * Gives typed query, count, lookup and create access for one persistent class. Default JPQL is
 * built from a parameter map in which each key is an attribute of the alias x. Queries run on the
 * entity manager of the realm looked up for the class, and an IllegalStateException is thrown when
 * that realm has none. The count and querySingle methods reuse the list-returning query path and
 * take its first row.
 */
package de.obvara.jpa.db;

import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.JPATools;
import de.obvara.tools.exception.TunnelingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Access for persistent objects and their class.
 */
public abstract class DBMeta<T> {
	/**
	 * Immutable and shared; the default builders remove nothing from it because an empty map
	 * yields no null-valued keys.
	 */
	protected static final Map<String, Object> EMPTY_PARAMETERS = Collections.emptyMap();

	private final Class<T> clazz;

	public DBMeta(final Class<T> clazz) {
		super();
		this.clazz = clazz;
	}

	public List<T> all() {
		return query(EMPTY_PARAMETERS);
	}

	public int count() {
		return count(EMPTY_PARAMETERS);
	}

	public int count(final Map<String, Object> parameters) {
		final String defaultCount = createDefaultCount(parameters);
		return count(defaultCount, parameters);
	}

	/**
	 * Takes the first row of the JPQL result via querySingle and narrows it to int, so the query
	 * must select one numeric value such as count(x).
	 */
	public int count(final String ql, final Map<String, Object> parameters) {
		final Number result = (Number) querySingle(ql, parameters);
		return (result).intValue();
	}

	/**
	 * Instantiates reflectively, so the class needs an accessible no-argument constructor;
	 * reflection failures are wrapped in the unchecked TunnelingException.
	 */
	public T create() {
		try {
			return getInstanceClass().newInstance();
		} catch (final InstantiationException e) {
			throw new TunnelingException(e);
		} catch (final IllegalAccessException e) {
			throw new TunnelingException(e);
		}
	}

	/**
	 * Removes every null-valued entry from the map it is given, since those become IS NULL tests
	 * with no bound parameter. For example {name="a", parent=null} gives SELECT count(x) FROM
	 * <alias> x WHERE x.name = :name AND x.parent IS NULL, with clause order following the map's
	 * iteration order, and leaves only name in the map.
	 */
	protected String createDefaultCount(final Map<String, Object> parameters) {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT count(x) FROM ");
		buffer.append(getEntityAlias());
		buffer.append(" x");
		final List<String> remove = new ArrayList<String>();
		if (!parameters.isEmpty()) {
			buffer.append(" WHERE");
			for (final Iterator<String> i = parameters.keySet().iterator(); i.hasNext();) {
				final String name = i.next();
				buffer.append(" x.");
				buffer.append(name);
				if (parameters.get(name) == null) {
					buffer.append(" IS NULL");
					remove.add(name);
				} else {
					buffer.append(" = :");
					buffer.append(name);
				}
				if (i.hasNext()) {
					buffer.append(" AND");
				}
			}
		}
		for (final String name : remove) {
			parameters.remove(name);
		}
		return buffer.toString();
	}

	protected String createDefaultQuery(final Map<String, Object> parameters) {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT x FROM ");
		buffer.append(getEntityAlias());
		buffer.append(" x");
		final List<String> remove = new ArrayList<String>();
		if (!parameters.isEmpty()) {
			buffer.append(" WHERE");
			for (final Iterator<String> i = parameters.keySet().iterator(); i.hasNext();) {
				final String name = i.next();
				buffer.append(" x.");
				buffer.append(name);
				if (parameters.get(name) == null) {
					buffer.append(" IS NULL");
					remove.add(name);
				} else {
					buffer.append(" = :");
					buffer.append(name);
				}
				if (i.hasNext()) {
					buffer.append(" AND");
				}
			}
		}
		for (final String name : remove) {
			parameters.remove(name);
		}
		return buffer.toString();
	}

	protected String getEntityAlias() {
		return JPATools.getEntityAlias(getInstanceClass());
	}

	protected EntityManager getEntityManager() {
		final EntityManager em = getRealm().getEntityManager();
		if (em == null) {
			throw new IllegalStateException("No entity manager available.");
		}
		return em;
	}

	/**
	 * @return the instance class
	 */
	public Class<T> getInstanceClass() {
		return clazz;
	}

	protected JPARealm getRealm() {
		return JPARealm.getRealm(getInstanceClass());
	}

	public T lookup(final Object oid) {
		return getEntityManager().find(getInstanceClass(), oid);
	}

	/**
	 * Copies the caller's map first because createDefaultQuery removes null-valued keys, which
	 * would otherwise change the caller's map.
	 */
	public List<T> query(final Map<String, Object> parameters) {
		final Map<String, Object> hashMap = new HashMap<String, Object>(parameters);
		final String defaultQuery = createDefaultQuery(hashMap);
		return query(defaultQuery, hashMap);
	}

	protected List<T> query(final Query query) {
		return query(query, EMPTY_PARAMETERS);
	}

	/**
	 * Binds each entry as a named parameter, so every key must match a :name in the query text.
	 */
	public List<T> query(final Query query, final Map<String, Object> parameters) {
		for (final Map.Entry<String, Object> entry : parameters.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}
		return query.getResultList();
	}

	protected List<T> query(final String ql) {
		return query(ql, EMPTY_PARAMETERS);
	}

	public List<T> query(final String ql, final Map<String, Object> parameters) {
		final Query query = getEntityManager().createQuery(ql);
		return query(query, parameters);
	}

	/**
	 * Returns the first row of the full result list, or null when nothing matches.
	 */
	public T querySingle(final Map<String, Object> parameters) {
		final List<T> result = query(parameters);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	public T querySingle(final String ql, final Map<String, Object> parameters) {
		final List<T> result = query(ql, parameters);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}
}
