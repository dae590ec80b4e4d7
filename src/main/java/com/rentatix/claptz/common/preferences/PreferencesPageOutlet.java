package com.rentatix.claptz.common.preferences;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the preferences pages. Instruments declare their pages as extensions:
 * 
 * <pre>
 * &lt;extension point="com.rentatix.claptz.preferencespages"&gt;
 *   &lt;page class="..." id="..." label="..." parent="..."/&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 * A page may also be looked up by its class name without being declared.
 */
public class PreferencesPageOutlet {

	/**
	 * A factory creating the page from its class.
	 */
	protected static class ClassPreferencesPageFactory implements IPreferencesPageFactory {

		private final String className;

		private final ClassLoader classLoader;

		private final String id;

		private final String label;

		private final String parentId;

		public ClassPreferencesPageFactory(String className, ClassLoader classLoader, String id, String label,
				String parentId) {
			this.className = className;
			this.classLoader = classLoader;
			// A missing or empty id falls back to the class name, which
			// lookupPreferencesPageFactory also accepts as an id.
			this.id = id == null || id.isEmpty() ? className : id;
			this.label = label;
			// An empty parent is turned into null, which means top level.
			this.parentId = parentId == null || parentId.isEmpty() ? null : parentId;
		}

		@Override
		public Object createPage() throws Exception {
			// The class is initialised only when a page is created, with the loader given; the
			// page needs a public no-arg constructor.
			Class<?> clazz = Class.forName(className, true, classLoader);
			return clazz.getConstructor().newInstance();
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getParentId() {
			return parentId;
		}

		@Override
		public String toString() {
			return "PreferencesPage[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final String XP_PREFERENCESPAGES = "com.rentatix.claptz.preferencespages"; //$NON-NLS-1$

	private static PreferencesPageOutlet instance;

	public static synchronized PreferencesPageOutlet get() {
		if (instance == null) {
			instance = new PreferencesPageOutlet();
		}
		return instance;
	}

	/**
	 * LinkedHashMap keeps declaration order; a later factory with the same id replaces the earlier
	 * one but keeps its place.
	 */
	private final Map<String, IPreferencesPageFactory> factories = new LinkedHashMap<>();

	private boolean extensionsLoaded;

	protected PreferencesPageOutlet() {
		super();
	}

	/**
	 * All page factories, declared ones first, in declaration order.
	 */
	public synchronized List<IPreferencesPageFactory> getPreferencesPageFactories() {
		loadExtensions();
		return new ArrayList<>(factories.values());
	}

	protected synchronized void loadExtensions() {
		if (extensionsLoaded) {
			return;
		}
		// Set before reading, so the extensions are read only once per outlet.
		extensionsLoaded = true;
		for (IExtension extension : InstrumentRegistry.get().getExtensions(XP_PREFERENCESPAGES)) {
			// Pages of an extension without a provider are loaded with this class's loader.
			ClassLoader loader = extension.getProvider() == null ? getClass().getClassLoader()
					: extension.getProvider().getClassLoader();
			for (Iterator<IElement> it = extension.getElement().elementIterator("page"); it.hasNext();) { //$NON-NLS-1$
				IElement page = it.next();
				String className = page.attributeValue("class"); //$NON-NLS-1$
				// Page elements without a class are passed over.
				if (className == null) {
					continue;
				}
				registerPreferencesPageFactory(new ClassPreferencesPageFactory(className, loader,
						page.attributeValue("id"), page.attributeValue("label"), page.attributeValue("parent"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * The factory of the page <code>id</code>; for an undeclared id naming a page class, a factory
	 * of that class; <code>null</code> if there is none.
	 */
	public synchronized IPreferencesPageFactory lookupPreferencesPageFactory(String id) {
		loadExtensions();
		IPreferencesPageFactory factory = factories.get(id);
		if (factory == null && id != null) {
			// Undeclared ids are resolved with the context loader, else this class's; the class is
			// only checked to exist, not initialised.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			try {
				Class.forName(id, false, loader);
			} catch (ClassNotFoundException | LinkageError e) {
				return null;
			}
			factory = new ClassPreferencesPageFactory(id, loader, id, null, null);
			// Cached, so later lookups and getPreferencesPageFactories return it too, after the
			// declared ones.
			factories.put(id, factory);
		}
		return factory;
	}

	public synchronized void registerPreferencesPageFactory(IPreferencesPageFactory factory) {
		factories.put(factory.getId(), factory);
	}

}
