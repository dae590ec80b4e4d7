/*
 * Holds a replaceable shared instance that finds the root Node by a fixed name and a null parent,
 * creates it when missing, and resolves slash paths below it. initialize and DBPreferencesFactory
 * both rely on selectRoot throwing when no root exists.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.JPARealm;

import java.util.List;

import javax.persistence.Query;

public class PreferencesSystem {

	/**
	 * get returns whatever set stored last, so replacing it affects every later caller.
	 */
	private static PreferencesSystem ACTIVE = new PreferencesSystem();

	private static final String ROOTNAME = "de.obvara.preferences.root";

	public static final String SEPARATOR = "/";

	public static PreferencesSystem get() {
		return ACTIVE;
	}

	public static void set(PreferencesSystem system) {
		ACTIVE = system;
	}

	protected Node createRoot() {
		Node result = new Node();
		result.setName(ROOTNAME);
		result.save();
		return result;
	}

	public void initialize() {
		try {
			selectRoot();
		} catch (Exception e) {
			createRoot();
		}
	}

	public Node selectByPath(String path) {
		if (path.startsWith("/")) {
			// The leading slash is stripped because Node.getNode returns null for absolute paths,
			// so "/a/b" and "a/b" resolve alike.
			return selectRoot().getNode(path.substring(1));
		} else {
			return selectRoot().getNode(path);
		}
	}

	public Node selectRoot() {
		Query query = JPARealm.getRealm().getEntityManager()
				.createQuery("SELECT x FROM Node x "
						+ "WHERE x.parent IS NULL AND x.name = :name");
		query.setParameter("name", ROOTNAME);

		// If several roots match, the first row returned is used.
		List<Node> list = query.getResultList();
		if (list.size() == 0) {
			throw new IllegalStateException("preferences root not found");
		}
		return list.get(0);
	}

}
