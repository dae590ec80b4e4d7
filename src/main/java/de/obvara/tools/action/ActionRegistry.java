/*
 * Static holder of the one active IActionRegistry, which is read and replaced under the class
 * lock.
 */
package de.obvara.tools.action;

/**
 * Holds the application wide action registry.
 */
public class ActionRegistry {

	private static IActionRegistry active = new StandardActionRegistry();

	public static synchronized IActionRegistry get() {
		return active;
	}

	public static synchronized void set(IActionRegistry registry) {
		// Null installs a new, empty StandardActionRegistry, so get never returns null.
		active = registry == null ? new StandardActionRegistry() : registry;
	}

	private ActionRegistry() {
	}
}
