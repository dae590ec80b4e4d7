/*
 * Carries one key and one value as separate XML elements, which JAXB reads and writes field by
 * field; Map treats an entry with a null key as a positional value.
 */
package de.obvara.web.service.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One key/value pair of a {@link Map} on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mapEntry")
public class MapEntry {

	@XmlElement
	private String key;

	@XmlElement
	private Object value;

	public MapEntry() {
	}

	public MapEntry(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
