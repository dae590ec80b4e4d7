package de.obvara.tools.category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the categories by id. A category looked up but never registered is created
 * (labelled with its id) and registered, so every id names one category object.
 */
public class CategoryRegistry {

	/**
	 * Guarded by the class lock. After set(null) the next get creates a fresh
	 * StandardCategoryRegistry.
	 */
	private static CategoryRegistry ACTIVE;

	public static synchronized CategoryRegistry get() {
		if (ACTIVE == null) {
			ACTIVE = new StandardCategoryRegistry();
		}
		return ACTIVE;
	}

	public static synchronized void set(CategoryRegistry registry) {
		ACTIVE = registry;
	}

	private final Map<String, ICategory> categories = new LinkedHashMap<>();

	public CategoryRegistry() {
		super();
	}

	public synchronized List<ICategory> getCategories() {
		return new ArrayList<>(categories.values());
	}

	/**
	 * @return the category of the id (created on first lookup), null for a null id
	 */
	public synchronized ICategory lookupCategory(String id) {
		if (id == null) {
			return null;
		}
		ICategory category = categories.get(id);
		if (category == null) {
			// Created with a null label, so its label answers the id.
			category = new GenericCategory(id, null);
			categories.put(id, category);
		}
		return category;
	}

	/**
	 * Register the category (replacing one of the same id).
	 */
	public synchronized void registerCategory(ICategory category) {
		categories.put(category.getId(), category);
	}

	public synchronized void unregisterCategory(ICategory category) {
		// Removes only when this very object is registered, so a category replaced by another of
		// the same id stays.
		categories.remove(category.getId(), category);
	}
}
