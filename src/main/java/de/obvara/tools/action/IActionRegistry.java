/*
 * Contract for a store of actions looked up by id, with listing, registration and removal.
 */
package de.obvara.tools.action;

import java.util.List;

/**
 * Actions by id.
 */
public interface IActionRegistry {

	public List<IAction> getActions();

	public IAction lookupAction(String id);

	public void registerAction(IAction action);

	public void unregisterAction(IAction action);
}
