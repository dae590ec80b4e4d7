package de.obvara.security.standard.validation;

import de.obvara.security.validation.IInfoSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named list of {@link Info}s, attached to validation states as additional information.
 */
public class InfoSet implements IInfoSet {

	private final List<Info> infos = new ArrayList<Info>();

	private final String name;

	public InfoSet() {
		this(null);
	}

	public InfoSet(String name) {
		super();
		this.name = name;
	}

	public void addInfo(Info info) {
		// Null infos are ignored, so the list never holds null.
		if (info != null) {
			infos.add(info);
		}
	}

	/**
	 * Add the infos of another set (a set of another kind adds nothing).
	 */
	public void addInfos(IInfoSet infoSet) {
		if (infoSet instanceof InfoSet) {
			// Copies the other set's current entries. Infos added to it later are not reflected
			// here.
			infos.addAll(((InfoSet) infoSet).getInfos());
		}
	}

	public List<Info> getInfos() {
		// A read-only view that still reflects later addInfo calls.
		return Collections.unmodifiableList(infos);
	}

	public String getName() {
		return name;
	}

	public int size() {
		return infos.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// An unnamed set prints only its infos, one per line.
		if (name != null) {
			sb.append(name).append('\n');
		}
		for (Info info : infos) {
			sb.append(info).append('\n');
		}
		return sb.toString();
	}
}
