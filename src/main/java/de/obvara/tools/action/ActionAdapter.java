package de.obvara.tools.action;

/**
 * Base for small actions made in code: an {@link Action} without id and owner.
 */
public class ActionAdapter extends Action {

	public ActionAdapter() {
		// Id and owner start as null; setId or configure can give an id later.
		super();
	}

	public ActionAdapter(String id) {
		super(id);
	}
}
