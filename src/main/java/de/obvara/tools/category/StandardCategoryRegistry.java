package de.obvara.tools.category;

/**
 * The category registry with the standard categories registered.
 */
public class StandardCategoryRegistry extends CategoryRegistry {

	/**
	 * The category of objects without a more specific one.
	 */
	public static final ICategory OTHER = new GenericCategory("other", "Other"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Each new registry starts out holding OTHER as the fallback category.
	 */
	public StandardCategoryRegistry() {
		super();
		registerCategory(OTHER);
	}
}
