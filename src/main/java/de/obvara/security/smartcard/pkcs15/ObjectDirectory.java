/*
 * Holds an ordered list of PKCS#15 objects with the card path they came from, and looks objects up
 * by position or identifier. Lookups scan the list linearly and return the first match or null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A directory of PKCS#15 objects of a given type.
 * 
 */
public class ObjectDirectory<T extends Pkcs15Object> {
	private final List<T> elements;
	private CardFileSelector path;

	public ObjectDirectory() {
		this(null, Collections.emptyList());
	}

	public ObjectDirectory(CardFileSelector path) {
		this(path, Collections.emptyList());
	}

	public ObjectDirectory(CardFileSelector path, List<T> elements) {
		super();
		this.path = path;
		// The list is kept by reference, not copied; getObjects hands out copies.
		this.elements = elements;
	}

	public boolean contains(Identifier identifier) {
		return getObject(identifier) != null;
	}

	public T getObject(byte[] id) {
		for (int i = 0; i < size(); i++) {
			T object = getObject(i);
			// Compares raw identifier bytes, so an octet-string identifier and a UTF8 identifier
			// with the same bytes both match.
			if (Arrays.equals(object.getIdentifier().getByteValue(), id)) {
				return object;
			}
		}
		return null;
	}

	public T getObject(Identifier id) {
		for (int i = 0; i < size(); i++) {
			T object = getObject(i);
			if (object.getIdentifier().equals(id)) {
				return object;
			}
		}
		return null;
	}

	public T getObject(int i) {
		// Only the upper bound is checked: an index at or past the end gives null, while a
		// negative one is passed on to List.get.
		if (i < elements.size()) {
			return elements.get(i);
		} else {
			return null;
		}
	}

	public List<T> getObjects() {
		return new ArrayList<>(elements);
	}

	public CardFileSelector getPath() {
		return path;
	}

	public int size() {
		return elements.size();
	}

	@Override
	public final String toString() {
		PrettyPrinter pp = new PrettyPrinter();
		pp.appendMember("path", getPath(), null);
		pp.appendMember("elements", elements, null);
		return pp.toString();
	}

}
