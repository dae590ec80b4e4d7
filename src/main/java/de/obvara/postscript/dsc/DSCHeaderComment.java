package de.obvara.postscript.dsc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DSC header comment: its tag (e.g. "Title", "BoundingBox") and the options after the colon
 * (strings, numbers, names).
 */
public class DSCHeaderComment {

	private final List<Object> options;

	private final String tag;

	@SuppressWarnings("unchecked")
	public DSCHeaderComment(String tag, List<?> options) {
		this.tag = tag;
		// Copied, so later changes to the caller's list do not show here; null means no options.
		this.options = options == null ? new ArrayList<>() : new ArrayList<>((List<Object>) options);
	}

	/**
	 * The option at the index, null if there is none.
	 */
	public Object getOption(int index) {
		return index >= 0 && index < options.size() ? options.get(index) : null;
	}

	public List<Object> getOptions() {
		// Read-only view of the internal list.
		return Collections.unmodifiableList(options);
	}

	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return "%%" + tag + ": " + options; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
