/*
 * A singleton resource type, created once in the static initializer and returned by get();
 * createResource builds each JPASession linked to its parent session.
 */
package de.obvara.jpa.common;

import de.obvara.tools.transaction.CommonResourceType;

public class JPASessionType extends CommonResourceType<JPASession> {

	static private final JPASessionType ACTIVE;

	static {
		ACTIVE = new JPASessionType();
	}

	static public JPASessionType get() {
		return ACTIVE;
	}

	protected JPASessionType() {
		super();
	}

	@Override
	public JPASession createResource(JPASession parent) {
		return new JPASession(this, parent);
	}

}
