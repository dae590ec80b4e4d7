package de.obvara.tools.jaxb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Static helpers for JAXB; contexts are made once per class.
 */
public class JAXBTools {

	/**
	 * One context per class, because JAXB contexts are costly to create and are thread safe.
	 */
	private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	public static JAXBContext getContext(Class<?> clazz) throws JAXBException {
		JAXBContext context = contexts.get(clazz);
		if (context == null) {
			context = JAXBContext.newInstance(clazz);
			contexts.put(clazz, context);
		}
		return context;
	}

	/**
	 * Returns a new marshaller on each call, because marshallers are not thread safe.
	 */
	public static Marshaller getMarshaller(Class<?> clazz) throws JAXBException {
		return getContext(clazz).createMarshaller();
	}

	/**
	 * A new unmarshaller for clazz (unmarshallers are not thread safe).
	 */
	public static Unmarshaller getUnmarshaller(Class<?> clazz) throws JAXBException {
		return getContext(clazz).createUnmarshaller();
	}

	private JAXBTools() {
	}
}
