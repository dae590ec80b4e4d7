/*
 * Policy identifier holding an OID, an optional digest of the policy and a private attribute map,
 * in which PolicyTools caches the resolved policy object.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.digest.IDigest;

public class PolicyId extends QualifiedIdObject implements IPolicyId {

	private AttributeMap attributes = new AttributeMap();

	private IDigest digest;

	public PolicyId(String initOID) {
		super(initOID);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object element) {
		return attributes.setAttribute(key, element);
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	/**
	 * Stays null until set; PolicyTools sets it from the hash argument.
	 */
	public void setDigest(IDigest digest) {
		this.digest = digest;
	}
}
