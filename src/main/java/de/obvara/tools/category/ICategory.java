package de.obvara.tools.category;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A category objects (e.g. factories) are grouped by in the user interface.
 */
public interface ICategory extends IPresentationSupport {

	/**
	 * The identifier of the category, e.g. "other" for StandardCategoryRegistry.OTHER.
	 */
	public String getId();

	/**
	 * @return the enclosing category or null
	 */
	public ICategory getParent();

}
