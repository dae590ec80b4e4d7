/*
 * An immutable key/value pair in which either part may be null. equals, hashCode and toString all
 * accept null, and a null value prints as "key=null".
 */
package de.obvara.tools.tag;

import java.util.Objects;

/**
 * A key/value label; two tags are equal if key and value are.
 */
public class Tag {

	private final String key;

	private final String value;

	public Tag(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
