/*
 * Serves a prefix-to-URI map both as an XML NamespaceContext and as a Map. The constructor copies
 * the caller's map, so later changes to the caller's map don't reach this one. getNamespaceURI
 * looks a prefix up directly, while getPrefix and getPrefixes search the map by value.
 */
package de.obvara.security.method.xml.signing;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

public class NamespaceMapContext implements NamespaceContext, Map<String, String> {

	private final Map<String, String> namespaces;

	public NamespaceMapContext(Map<String, String> namespaces) {
		super();
		if (namespaces == null) {
			throw new IllegalArgumentException("namespaces must not be null");
		}
		this.namespaces = new HashMap<String, String>(namespaces);
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	public boolean containsKey(Object key) {
		return namespaces.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return namespaces.containsValue(value);
	}

	public Set<Entry<String, String>> entrySet() {
		return namespaces.entrySet();
	}

	public String get(Object key) {
		return namespaces.get(key);
	}

	public String getNamespaceURI(String prefix) {
		return get(prefix);
	}

	/**
	 * Scans every entry. When several prefixes share one URI, the first one in HashMap iteration
	 * order is returned, and that order is unspecified. An unknown URI gives null.
	 */
	public String getPrefix(String namespaceURI) {
		for (Iterator<Entry<String, String>> entries = namespaces.entrySet().iterator(); entries.hasNext();) {
			Entry<String, String> entry = entries.next();
			if (entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		String prefix = getPrefix(namespaceURI);
		if (prefix != null) {
			return Collections.singleton(prefix).iterator();
		} else {
			return Collections.<String> emptyList().iterator();
		}
	}

	public boolean isEmpty() {
		return namespaces.isEmpty();
	}

	public Set<String> keySet() {
		return namespaces.keySet();
	}

	/**
	 * Keeps each URI bound to a single prefix: if the value is already bound, nothing is stored
	 * and null is returned. For example, put("a","u") after put("x","u") leaves only x bound to u.
	 */
	public String put(String key, String value) {
		String prefix = getPrefix(value);
		if (prefix == null) {
			return namespaces.put(key, value);
		}
		return null;
	}

	public void putAll(Map<? extends String, ? extends String> m) {
		namespaces.putAll(m);
	}

	public String remove(Object key) {
		return namespaces.remove(key);
	}

	public int size() {
		return namespaces.size();
	}

	public Collection<String> values() {
		return namespaces.values();
	}

}
