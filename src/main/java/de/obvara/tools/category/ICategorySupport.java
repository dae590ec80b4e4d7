package de.obvara.tools.category;

/**
 * An object belonging to a category.
 */
public interface ICategorySupport {

	/**
	 * The category this object is grouped under in the user interface.
	 */
	public ICategory getCategory();

}
