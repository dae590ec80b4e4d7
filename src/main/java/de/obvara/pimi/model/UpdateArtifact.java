/*
 * Wraps an Artifact with a script map and a permission. JAXB writes only the wrapped artifact,
 * because scripts and permission are marked XmlTransient. configure, getId and getVersion all
 * delegate to the wrapped artifact. Equality and hashing cover the artifact, the permission and
 * the scripts.
 */
package de.obvara.pimi.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The model object to describe an artifact for PIMI
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateArtifact implements IElementConfigurable {

	/**
	 * Starts as an empty Artifact so that a default-constructed instance can be filled by
	 * configure.
	 */
	private Artifact artifact = new Artifact();

	@XmlTransient
	private Map<String, UpdateScript> scripts;

	@XmlTransient
	private Permission permission;

	public UpdateArtifact() {
		super();
	}

	public UpdateArtifact(Artifact artifact) {
		super();
		this.artifact = artifact;
	}

	/**
	 * The element must be named "artifact", since the check happens in Artifact.configure.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		artifact.configure(element);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpdateArtifact other = (UpdateArtifact) obj;
		if (artifact == null) {
			if (other.artifact != null)
				return false;
		} else if (!artifact.equals(other.artifact)) {
			return false;
		}
		// Permission does not override equals, so two permissions match here only when they are
		// the same object.
		if (permission == null) {
			if (other.permission != null)
				return false;
		} else if (!permission.equals(other.permission)) {
			return false;
		}
		if (scripts == null) {
			if (other.scripts != null)
				return false;
		} else if (!scripts.equals(other.scripts)) {
			return false;
		}
		return true;
	}

	public Artifact getArtifact() {
		return artifact;
	}

	public String getId() {
		return artifact.getId();
	}

	public ArtifactVersion getVersion() {
		return artifact.getVersion();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals, which keeps the hash consistent with equality.
		result = prime * result + ((artifact == null) ? 0 : artifact.hashCode());
		result = prime * result + ((permission == null) ? 0 : permission.hashCode());
		result = prime * result + ((scripts == null) ? 0 : scripts.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For example, "UpdateArtifact Artifact core#2".
		return "UpdateArtifact " + getArtifact().toString();
	}
}
