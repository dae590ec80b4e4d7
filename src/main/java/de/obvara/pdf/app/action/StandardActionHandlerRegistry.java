package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the action handlers in a map by action type; a handler registered later replaces one of
 * the same type.
 */
public class StandardActionHandlerRegistry implements IActionHandlerRegistry {

	/**
	 * Keeps registration order for getActionHandlers. Replacing a handler keeps the position of
	 * its type.
	 */
	private final Map<COSName, IActionHandler> handlers = new LinkedHashMap<>();

	@Override
	public synchronized IActionHandler[] getActionHandlers() {
		return handlers.values().toArray(new IActionHandler[0]);
	}

	@Override
	public synchronized IActionHandler lookupActionHandler(COSName actionType) {
		// A null type (an action without /S) finds no handler.
		return actionType == null ? null : handlers.get(actionType);
	}

	@Override
	public synchronized void registerActionHandler(IActionHandler handler) {
		handlers.put(handler.getActionType(), handler);
	}

	@Override
	public synchronized void unregisterActionHandler(IActionHandler handler) {
		// The two-argument remove leaves a newer handler of the same type in place.
		handlers.remove(handler.getActionType(), handler);
	}
}
