package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSName;

/**
 * The action handlers by action type.
 */
public interface IActionHandlerRegistry {

	/**
	 * Returns a copy. Changing the array does not change the registry.
	 */
	public IActionHandler[] getActionHandlers();

	/**
	 * The handler of <code>actionType</code>, or null.
	 */
	public IActionHandler lookupActionHandler(COSName actionType);

	/**
	 * Registers under getActionType.
	 */
	public void registerActionHandler(IActionHandler handler);

	/**
	 * Removes the handler only if it is the one registered for its type.
	 */
	public void unregisterActionHandler(IActionHandler handler);
}
