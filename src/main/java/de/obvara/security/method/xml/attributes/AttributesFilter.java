/*
 * Restricts a QualifyingProperties map to one branch. get decodes a type only when its node path
 * starts with the accepted branch name, and getOIDs lists only the types found in that branch. The
 * two nested classes fix the branch to signed or unsigned properties.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.Set;

/**
 * A filter for accessing attribute values only from a specified portion of the
 * qualifying properties.
 * 
 */
public abstract class AttributesFilter implements IAttributeMap {

	public static class SignedProperties extends AttributesFilter {
		public SignedProperties(QualifyingProperties attributeSet) {
			super(attributeSet, QualifyingProperties.SIGNED_PROPERTIES);
		}

		public Set<String> getOIDs() {
			return getQualifyingProperties().getSignedTypes();
		}
	}

	public static class UnsignedProperties extends AttributesFilter {
		public UnsignedProperties(QualifyingProperties attributeSet) {
			super(attributeSet, QualifyingProperties.UNSIGNED_PROPERTIES);
		}

		public Set<String> getOIDs() {
			return getQualifyingProperties().getUnsignedTypes();
		}
	}

	private final QualifyingProperties qualifyingProperties;

	private final String acceptedNode;

	protected AttributesFilter(QualifyingProperties qualifyingProperties,
			String acceptedNode) {
		super();
		this.qualifyingProperties = qualifyingProperties;
		this.acceptedNode = acceptedNode;
	}

	public boolean contains(String type) {
		return qualifyingProperties.contains(type);
	}

	@Override
	public IAttribute get(String type) throws IOException {
		String nodePath = qualifyingProperties.mapTypeToNodePath(type);
		// This is a prefix test. UnsignedProperties/UnsignedSignatureProperties/CertificateValues
		// passes the UnsignedProperties filter but not the SignedProperties one, since it begins
		// with Un. A type with no known path gives null.
		if (nodePath != null && nodePath.startsWith(acceptedNode)) {
			return qualifyingProperties.get(type);
		}
		return null;
	}

	protected QualifyingProperties getQualifyingProperties() {
		return qualifyingProperties;
	}
}
