/*
 * Holds the registry used for named-action lookups, a DeferredNameHandlerRegistry until set
 * replaces it.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.IActionHandlerRegistry;

public class NameHandlerRegistry {
	private static IActionHandlerRegistry Active = new DeferredNameHandlerRegistry();

	/**
	 * @return Registry active
	 */
	public static IActionHandlerRegistry get() {
		return Active;
	}

	public static void set(IActionHandlerRegistry active) {
		Active = active;
	}

}
