/*
 * Holds an artifact's id, parsed version, optional type and a map of string properties. It can be
 * filled either by configure from an element named "artifact" or by JAXB through field access,
 * where ArtifactVersionAdapter carries the version as dotted text. Equality and hashing use id,
 * type and version only, so two artifacts that differ only in properties are equal.
 */
package de.obvara.pimi.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A description of an artifact to be deployed via PIMI.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Artifact implements IElementConfigurable {

	private String id;

	@XmlJavaTypeAdapter(ArtifactVersionAdapter.class)
	private ArtifactVersion version;

	/**
	 * A possible type to classify an Aritfact. Obviously no automatism for this
	 * at the moment.
	 */
	private String type;

	/**
	 * Not part of equals or hashCode; setting an existing key replaces its value.
	 */
	private final Map<String, String> properties = new HashMap<>();

	public Artifact() {
		super();
	}

	/**
	 * The version text goes through ArtifactVersion.parse, so "1.fix" fails with a
	 * PimiModelException and a non-numeric first part throws NumberFormatException.
	 */
	public Artifact(String id, String version) throws PimiException {
		super();
		setId(id);
		setVersion(ArtifactVersion.parse(version));
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Rejects any element not named exactly "artifact" before anything is changed.
		if (!"artifact".equals(element.getName())) {
			throw new ConfigurationException("artifact required");
		}
		// Passes the current id as the fallback, so a missing attribute leaves the id as it was.
		setId(ElementTools.getString(element, "id", getId()));
		try {
			// The parse failure is rethrown as a ConfigurationException to fit the configure
			// signature.
			setVersion(ElementTools.getString(element, "version", null));
		} catch (PimiException e) {
			throw new ConfigurationException(e);
		}
		// Each "property" child becomes one entry, with the name falling back to "na" and the
		// value to null; a repeated name keeps the last value.
		for (Iterator it = element.elementIterator("property"); it.hasNext();) {
			IElement property = (IElement) it.next();
			setProperty(property.attributeValue("name", "na"), property
					.attributeValue("value", null));
		}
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
		Artifact other = (Artifact) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type)) {
			return false;
		}
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version)) {
			return false;
		}
		return true;
	}

	public String getId() {
		return id;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public String getType() {
		return type;
	}

	public ArtifactVersion getVersion() {
		return version;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(ArtifactVersion version) {
		this.version = version;
	}

	public void setVersion(String version) throws PimiException {
		this.setVersion(ArtifactVersion.parse(version));
	}

	@Override
	public String toString() {
		// For example, id "core" with version 2.fix.1 gives "Artifact core#2.fix.1".
		return "Artifact " + getId() + "#" + getVersion();
	}
}
