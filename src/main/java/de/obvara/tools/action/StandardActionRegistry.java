/*
 * IActionRegistry over an insertion-ordered map keyed by action id, with every method synchronized
 * on the registry.
 */
package de.obvara.tools.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps actions by id in registration order; a later action replaces one with the same id.
 */
public class StandardActionRegistry implements IActionRegistry {

	private final Map<String, IAction> actions = new LinkedHashMap<String, IAction>();

	@Override
	public synchronized List<IAction> getActions() {
		// Returns a copy, so callers can iterate over it while others register.
		return new ArrayList<IAction>(actions.values());
	}

	@Override
	public synchronized IAction lookupAction(String id) {
		return actions.get(id);
	}

	@Override
	public synchronized void registerAction(IAction action) {
		if (action == null) {
			return;
		}
		// Registering an action with an id already present replaces the earlier action but keeps
		// its map position; a null action is ignored.
		actions.put(action.getId(), action);
	}

	@Override
	public synchronized void unregisterAction(IAction action) {
		// Removes the entry only when this exact instance is the one registered, so an older
		// action cannot drop its replacement.
		if (action != null && actions.get(action.getId()) == action) {
			actions.remove(action.getId());
		}
	}
}
