/*
 * Pairs an object identifier with an ordered, changeable list of qualifiers. Equality and hashing
 * rest on the OID alone, so two objects with equal OIDs but different qualifiers are equal and
 * hash alike.
 */
package de.obvara.security.signature.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * An object identifier with qualifiers.
 */
public class QualifiedIdObject {

	private final String oid;

	private final List<IQualifier> qualifiers = new ArrayList<IQualifier>();

	public QualifiedIdObject(String oid) {
		super();
		this.oid = oid;
	}

	public void addQualifier(IQualifier qualifier) {
		qualifiers.add(qualifier);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Requires the exact same class, so a subclass instance never equals a base instance with
		// the same OID.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String other = ((QualifiedIdObject) obj).getOID();
		return oid == null ? other == null : oid.equals(other);
	}

	public String getOID() {
		return oid;
	}

	/**
	 * Returns a fresh array, so a caller changing it leaves the internal list untouched.
	 */
	public IQualifier[] getQualifiers() {
		return qualifiers.toArray(new IQualifier[qualifiers.size()]);
	}

	@Override
	public int hashCode() {
		return oid == null ? 0 : oid.hashCode();
	}

	public void removeQualifier(IQualifier qualifier) {
		qualifiers.remove(qualifier);
	}

	/**
	 * Replaces all qualifiers; a null array just clears the list.
	 */
	public void setQualifiers(IQualifier[] newQualifiers) {
		qualifiers.clear();
		if (newQualifiers != null) {
			for (IQualifier qualifier : newQualifiers) {
				qualifiers.add(qualifier);
			}
		}
	}

	@Override
	public String toString() {
		return oid;
	}

}
