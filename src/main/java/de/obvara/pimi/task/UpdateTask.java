/*
 * Holds one update step as a mutable action plus named string parameters kept in insertion order;
 * the setters change it in place, and getParameters hands out copies.
 */
package de.obvara.pimi.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A task of an update script: an action (e.g. "copy", "delete", "execute") with its
 * parameters.
 */
public class UpdateTask {

	private String action;

	private final Map<String, String> parameters = new LinkedHashMap<>();

	public UpdateTask() {
		super();
	}

	public UpdateTask(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * Returns a copy, so edits to it never reach the task.
	 */
	public Map<String, String> getParameters() {
		return new LinkedHashMap<>(parameters);
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * A null value removes the entry, so getParameter then returns null as for a name never set.
	 */
	public void setParameter(String name, String value) {
		if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
	}

	@Override
	public String toString() {
		return "UpdateTask " + action + " " + parameters; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
