/*
 * Turns an arbitrary Java value into a tree that JAXB can write. For each non-null input, create
 * fills exactly one of value, items or map, recursing into element values. It also records the
 * input's class name as the type attribute. CONVERTER gives the converter registry the same logic.
 */
package de.obvara.web.service.server.converter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.web.service.common.Map;

/**
 * The result of a SOAP call in a form JAXB can write: a simple value (string, number, boolean,
 * date, bytes), a list of results or a map of results, with the Java type name of the original.
 * {@link #CONVERTER} converts any object (locators become their bytes, unknown objects their
 * string form).
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "soapResult")
public class SoapResult {

	/**
	 * Converts any object to a {@link SoapResult}.
	 */
	public static final IConverter<Object, SoapResult> CONVERTER = new IConverter<Object, SoapResult>() {
		@Override
		public SoapResult convert(Object source) throws ConversionException {
			return create(source);
		}

		@Override
		public Class<?> getSourceType() {
			return Object.class;
		}

		@Override
		public Class<?> getTargetType() {
			return SoapResult.class;
		}
	};

	/**
	 * The result for the value (null for null).
	 */
	public static SoapResult create(Object value) throws ConversionException {
		if (value == null) {
			return null;
		}
		// An already converted result is returned as it is, so converting twice does not nest it.
		if (value instanceof SoapResult) {
			return (SoapResult) value;
		}
		SoapResult result = new SoapResult();
		// Set before the locator substitution below, so the type names the original class, not the
		// locator's.
		result.type = value.getClass().getName();
		if (value instanceof ILocatorSupport) {
			value = ((ILocatorSupport) value).getLocator();
		}
		if (value instanceof ILocator) {
			// Reads the whole stream into memory and closes it afterwards. A read failure becomes
			// a ConversionException.
			try (InputStream in = ((ILocator) value).getInputStream()) {
				result.value = in.readAllBytes();
			} catch (IOException e) {
				throw new ConversionException("can't read " + value, e); //$NON-NLS-1$
			}
		} else if (value instanceof IArgs) {
			Map map = new Map();
			for (Iterator<IArgs.IBinding> it = ((IArgs) value).bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				SoapResult item = create(binding.getValue());
				if (binding.getName() == null) {
					map.add(item);
				} else {
					map.put(binding.getName(), item);
				}
			}
			result.map = map;
		} else if (value instanceof java.util.Map) {
			Map map = new Map();
			for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) value).entrySet()) {
				// Keys become strings through String.valueOf, so a null key becomes the entry
				// "null". A null value stays a null entry, because create returns null.
				map.put(String.valueOf(entry.getKey()), create(entry.getValue()));
			}
			result.map = map;
		} else if (value instanceof Collection) {
			result.items = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				result.items.add(create(item));
			}
		} else if (value.getClass().isArray() && !(value instanceof byte[])) {
			result.items = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				result.items.add(create(Array.get(value, i)));
			}
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Date || value instanceof byte[]) {
			result.value = value;
		} else {
			// Any other object is written as its string form, while type still holds its class
			// name.
			result.value = String.valueOf(value);
		}
		return result;
	}

	@XmlElement(name = "item")
	private List<SoapResult> items;

	@XmlElement
	private Map map;

	@XmlAttribute
	private String type;

	@XmlElement
	private Object value;

	public SoapResult() {
	}

	public List<SoapResult> getItems() {
		return items;
	}

	public Map getMap() {
		return map;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setItems(List<SoapResult> items) {
		this.items = items;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
