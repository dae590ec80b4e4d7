package de.obvara.directorysigner.xmlmanifest;

import de.obvara.tools.digest.IDigest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The manifest of a signed XML file of a sealed directory: the digests of the files it lists, by
 * file name, in the order they were added.
 */
public class XMLManifest {

	private final Map<String, IDigest> entries = new LinkedHashMap<>();

	public void addEntry(String name, IDigest digest) {
		// A repeated name replaces the digest but keeps the entry's first position in the order.
		entries.put(name, digest);
	}

	public IDigest getDigest(String name) {
		// Null for a name that isn't listed.
		return entries.get(name);
	}

	public Map<String, IDigest> getEntries() {
		// Read-only view; it still shows entries added later.
		return Collections.unmodifiableMap(entries);
	}

}
