package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;

/**
 * An object that takes its settings from an element.
 */
public interface IElementConfigurable {

	/**
	 * Reads the settings from element and throws when they cannot be taken over.
	 */
	public void configure(IElement element) throws ConfigurationException;
}
