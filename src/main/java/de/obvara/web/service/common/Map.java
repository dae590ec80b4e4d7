/*
 * Adapts an argument list for JAXB. In Java every call goes to the wrapped Args, which holds named
 * and positional values. On the wire the same content is the entry list. The two JAXB callbacks
 * move content between the two, so the entry field is only meaningful around marshalling and
 * unmarshalling.
 */
package de.obvara.web.service.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The argument map of SOAP calls: on the wire a list of key/value entries (values may be maps
 * again), in Java an {@link IArgs}.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "map")
@XmlSeeAlso({ MapEntry.class, de.obvara.web.service.common.Args.class })
public class Map implements IArgs {

	private final Args args = new Args();

	// Only this field is bound, because the access type is NONE. After marshalling it still holds
	// the entries written then, so Java code reads getEntries() instead.
	@XmlElement(name = "entry")
	private List<MapEntry> entries;

	public Map() {
		super();
	}

	@Override
	public void add(Object value) {
		args.add(value);
	}

	@Override
	public Iterator<IBinding> bindings() {
		return args.bindings();
	}

	@Override
	public void clear() {
		args.clear();
	}

	// Rebuilds binding by binding. Unnamed bindings are appended as positional values and named
	// ones are put under their name. For example, bindings (null,'a') and (x,1) give positional
	// 'a' and x=1.
	@Override
	public IArgs copy() {
		Map result = new Map();
		for (Iterator<IBinding> it = bindings(); it.hasNext();) {
			IBinding binding = it.next();
			if (binding.getName() == null) {
				result.add(binding.getValue());
			} else {
				result.put(binding.getName(), binding.getValue());
			}
		}
		return result;
	}

	@Override
	public Object get(int index) {
		return args.get(index);
	}

	@Override
	public Object get(String name) {
		return args.get(name);
	}

	@Override
	public Object get(String name, Object defaultValue) {
		return args.get(name, defaultValue);
	}

	/**
	 * JAXB callback: take the entries read from the wire as the args.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Rebuilds the args from the list JAXB just filled.
		setEntries(entries);
		entries = null;
	}

	/**
	 * JAXB callback: the args as entries to write.
	 */
	void beforeMarshal(Marshaller marshaller) {
		// Snapshots the current bindings for JAXB to write. Changes made to the map after this
		// call are not in that list.
		entries = getEntries();
	}

	/**
	 * The bindings as entries.
	 */
	public List<MapEntry> getEntries() {
		// Builds a fresh list on each call, so editing it leaves the map unchanged; setEntries
		// writes it back. A positional binding becomes an entry with a null key.
		List<MapEntry> result = new ArrayList<>();
		for (Iterator<IBinding> it = bindings(); it.hasNext();) {
			IBinding binding = it.next();
			result.add(new MapEntry(binding.getName(), binding.getValue()));
		}
		return result;
	}

	@Override
	public boolean isDefined(String name) {
		return args.isDefined(name);
	}

	@Override
	public List<String> names() {
		return args.names();
	}

	@Override
	public Object put(String name, Object value) {
		return args.put(name, value);
	}

	@Override
	public Object remove(String name) {
		return args.remove(name);
	}

	public void setEntries(List<MapEntry> list) {
		// Replaces rather than merges: a null list leaves the map empty.
		args.clear();
		if (list == null) {
			return;
		}
		for (MapEntry entry : list) {
			// A null key marks a positional value, mirroring getEntries, so a round trip keeps
			// positional and named values apart.
			if (entry.getKey() == null) {
				args.add(entry.getValue());
			} else {
				args.put(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public int size() {
		return args.size();
	}

	@Override
	public Object[] toArray() {
		return args.toArray();
	}

	@Override
	public String toString() {
		return args.toString();
	}

	@Override
	public void undefine(String name) {
		args.undefine(name);
	}
}
