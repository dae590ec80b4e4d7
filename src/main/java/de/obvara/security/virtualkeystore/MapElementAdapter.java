/*
 * JAXB adapter that reads a properties element into a string map; marshal returns null for any
 * value.
 */
package de.obvara.security.virtualkeystore;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapElementAdapter extends XmlAdapter<Object, Object> {

	@Override
	public Element marshal(Object value) throws Exception {
		return null;
	}

	@Override
	public Object unmarshal(Object value) throws Exception {
		Element element = (Element) value;
		Map<String, String> result = new HashMap<String, String>();
		// getElementsByTagName searches all descendants, so nested entry elements are collected
		// too.
		NodeList nodes = element.getElementsByTagName("entry");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element entry = (Element) nodes.item(i);
			// A missing attribute is read as an empty string rather than null.
			String key = entry.getAttribute("key");
			String entryValue = entry.getAttribute("value");
			// When a key is repeated, the last entry in document order wins.
			result.put(key, entryValue);
		}
		return result;
	}
}
