/*
 * Holds the registry that ActionProcessor asks for handlers; it starts as a
 * StandardActionHandlerRegistry, and set replaces it for later lookups.
 */
package de.obvara.pdf.app.action;

/**
 * Access to the active {@link IActionHandlerRegistry}.
 */
public class ActionHandlerRegistry {

	private static IActionHandlerRegistry Active = new StandardActionHandlerRegistry();

	public static IActionHandlerRegistry get() {
		return Active;
	}

	public static void set(IActionHandlerRegistry active) {
		Active = active;
	}

	private ActionHandlerRegistry() {
	}
}
