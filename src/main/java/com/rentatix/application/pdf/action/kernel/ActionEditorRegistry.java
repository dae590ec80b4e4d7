package com.rentatix.application.pdf.action.kernel;

/**
 * Process-wide holder for the active editor registry; it is a plain static field with no
 * synchronisation.
 */
public class ActionEditorRegistry {
	private static IActionEditorRegistry ACTIVE = new StandardActionEditorRegistry();

	/**
	 * @return The active {@link IActionEditorRegistry}
	 */
	public static IActionEditorRegistry get() {
		return ACTIVE;
	}

	/**
	 * Sets the active {@link IActionEditorRegistry}.
	 * 
	 * @param registry
	 *            The new active registry
	 */
	public static void set(IActionEditorRegistry registry) {
		ACTIVE = registry;
	}
}
