package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemDeserializer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item transported to or from a service: a document ("d") or a folder ("f") with a name and
 * properties (nested JSON objects are read as {@link IArgs}), possibly within a folder. In JSON the type comes first and the name second, as
 * {@link TransportItemDeserializer} expects.
 */
@JsonPropertyOrder({ "type", "name" })
@JsonDeserialize(using = TransportItemDeserializer.class)
public abstract class TransportItem {

	/**
	 * Builds items of type <code>T</code>.
	 */
	public abstract static class TransportItemBuilder<T extends TransportItem> {

		protected String name;

		/**
		 * build() copies these into the item with putAll, so several items built from one builder
		 * do not share a map.
		 */
		protected final Map<String, Object> properties = new LinkedHashMap<>();

		public T build() {
			T result = createResult();
			// A null name keeps whatever name createResult() gave the result.
			if (name != null) {
				result.setName(name);
			}
			result.getProperties().putAll(properties);
			return result;
		}

		protected abstract T createResult();

		public TransportItemBuilder<T> name(String name) {
			this.name = name;
			return this;
		}

		public TransportItemBuilder<T> property(String key, Object value) {
			properties.put(key, value);
			return this;
		}
	}

	@JsonProperty("name")
	private String name;

	// Not written as is; JSON goes through getPropertiesJson and setPropertiesJson, which turn
	// IArgs values into nested maps and back.
	@JsonIgnore
	private Map<String, Object> properties = new LinkedHashMap<>();

	// Not serialized, as folder and item refer to each other; set by TransportFolder.addItem and
	// setItems, and by the deserializer from the enclosing folder.
	@JsonIgnore
	private TransportFolder parent;

	protected TransportItem() {
		super();
	}

	protected TransportItem(String name) {
		super();
		this.name = name;
	}

	/**
	 * The name as set, null if none.
	 */
	protected String basicGetName() {
		return name;
	}

	/**
	 * The locator of the item's data.
	 */
	@JsonIgnore
	public abstract ILocator getLocator();

	public String getName() {
		return name;
	}

	@JsonIgnore
	public TransportFolder getParent() {
		return parent;
	}

	/**
	 * The property <code>key</code>, null if not set.
	 */
	public Object getProperty(String key) {
		// Checks for null because setProperties can set the map to null.
		return properties == null ? null : properties.get(key);
	}

	@JsonIgnore
	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * The properties as JSON object; argument values (IArgs) become nested objects.
	 */
	@JsonGetter("properties")
	@JsonInclude(Include.NON_EMPTY)
	protected Map<String, Object> getPropertiesJson() {
		// A new map on each call; only top-level IArgs values are converted, e.g. {"a": args with
		// x=1} is written as {"a":{"x":1}}.
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			Object value = entry.getValue();
			result.put(entry.getKey(), value instanceof IArgs ? RequestFlowCreate.toMap((IArgs) value) : value);
		}
		return result;
	}

	/**
	 * The discriminator: "d" for a document, "f" for a folder.
	 */
	@JsonProperty("type")
	public abstract String getType();

	@JsonIgnore
	public abstract boolean isDocument();

	@JsonIgnore
	public boolean isFolder() {
		// Anything that is not a document counts as a folder.
		return !isDocument();
	}

	/**
	 * True if the item is given by reference (a handle) rather than by value.
	 */
	@JsonIgnore
	public abstract boolean isLink();

	public abstract void setContent(ILocator content);

	public abstract void setHandle(ILocator handle);

	public void setName(String name) {
		this.name = name;
	}

	@JsonIgnore
	public void setParent(TransportFolder parent) {
		this.parent = parent;
	}

	public abstract void setPath(ILocator path);

	@JsonIgnore
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Take the properties from a JSON object; nested objects become arguments (IArgs).
	 */
	@JsonSetter("properties")
	@SuppressWarnings("unchecked")
	protected void setPropertiesJson(Map<String, Object> json) {
		// Replaces the properties rather than merging: earlier ones are dropped, and a JSON null
		// gives an empty map.
		properties = new LinkedHashMap<>();
		if (json != null) {
			for (Map.Entry<String, Object> entry : json.entrySet()) {
				Object value = entry.getValue();
				properties.put(entry.getKey(), value instanceof Map ? RequestFlowCreate.toArgs((Map<String, Object>) value)
						: value);
			}
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
