/*
 * Wraps a value together with its class name. Jackson sees these as the properties @class and
 * value, in that order, and reads them back through TypedObjectDeserializer.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = TypedObjectDeserializer.class)
public class DtoTypedObject {

	@JsonProperty(value = "@class", index = 0)
	private String clazz;

	@JsonProperty(value = "value", index = 1)
	private Object value;

	public DtoTypedObject() {
	}

	public DtoTypedObject(Object value) {
		setValue(value);
	}

	public String getClazz() {
		return clazz;
	}

	public Object getValue() {
		return value;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public void setValue(Object value) {
		this.value = value;
		// Keeps the class name in step with the value; a null value records the name of Object.
		this.clazz = value == null ? Object.class.getName() : value.getClass().getName();
	}

}
