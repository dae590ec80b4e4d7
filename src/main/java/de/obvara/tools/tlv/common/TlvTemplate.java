package de.obvara.tools.tlv.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered sequence of {@link TlvElement}s, e.g. the content of a constructed element.
 */
public class TlvTemplate implements Iterable<TlvElement> {

	private final List<TlvElement> elements = new ArrayList<>();

	public TlvTemplate() {
	}

	/**
	 * The template of all elements left in <code>in</code>; malformed input is an
	 * {@link UncheckedIOException}.
	 */
	public TlvTemplate(TlvInputStream in) {
		try {
			TlvElement element;
			while ((element = in.readElement()) != null) {
				elements.add(element);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e.getMessage(), e);
		}
	}

	public void addElement(TlvElement element) {
		elements.add(element);
	}

	/** The encodings of the elements one after the other. */
	public byte[] getEncoded() {
		// Encodings are written in list order; an empty template gives an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TlvElement element : elements) {
			byte[] encoded = element.getEncoded();
			out.write(encoded, 0, encoded.length);
		}
		return out.toByteArray();
	}

	/** The element at <code>index</code>, null if there is none. */
	public TlvElement getElementAt(int index) {
		// Out-of-range indexes, negative ones included, give null rather than an exception.
		return index >= 0 && index < elements.size() ? elements.get(index) : null;
	}

	/** The first element with tag <code>identifier</code>, null if none. */
	public TlvElement getElementTagged(int identifier) {
		// Only the first match in insertion order; later duplicates are reached through
		// iteratorTagged.
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				return element;
			}
		}
		return null;
	}

	@Override
	public Iterator<TlvElement> iterator() {
		// Live iterator: remove() changes the template, and adding while iterating fails fast.
		return elements.iterator();
	}

	/** The elements with tag <code>identifier</code>. */
	public Iterator<TlvElement> iteratorTagged(int identifier) {
		// Matches are collected into a fresh list, so removing through the returned iterator
		// leaves the template as it is.
		List<TlvElement> result = new ArrayList<>();
		for (TlvElement element : elements) {
			if (element.getIdentifier() == identifier) {
				result.add(element);
			}
		}
		return result.iterator();
	}

	public int size() {
		return elements.size();
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
