package com.rentatix.application.common;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.RelativeLocatorFactory;

/**
 * The locator factory of the application: names in arguments and settings are expanded as
 * templates (${...}) and resolved against the application's base directory when relative.
 */
public class ApplicationLocatorFactory {

	private static ILocatorFactory active;

	public static synchronized ILocatorFactory get() {
		// Built on first use, with the base directory as it is then; set(null) makes the next call
		// rebuild it.
		if (active == null) {
			active = new ExpandingLocatorFactory(
					new RelativeLocatorFactory(new FileLocator(FileEnvironment.get().getBaseDir())),
					TemplateEvaluator.get());
		}
		return active;
	}

	/**
	 * Null is allowed and brings the default back on the next get.
	 */
	public static synchronized void set(ILocatorFactory factory) {
		active = factory;
	}

	private ApplicationLocatorFactory() {
	}
}
