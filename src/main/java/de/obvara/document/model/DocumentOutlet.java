package de.obvara.document.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The registry of the document types. The types named (by class name, one a line) in the
 * resources {@value #RESOURCE} are registered
 * on first use, in order; a class that is not on the class path is skipped. A type id that is not
 * registered but names a document type class is created (or its static <code>INSTANCE</code>
 * taken) and registered on lookup.
 */
public class DocumentOutlet {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * set replaces the registry for every later get.
	 */
	private static DocumentOutlet ACTIVE = new DocumentOutlet();

	public static final String RESOURCE = "de/obvara/document/model/documenttypes.lst"; //$NON-NLS-1$

	public static DocumentOutlet get() {
		return ACTIVE;
	}

	public static void set(DocumentOutlet outlet) {
		ACTIVE = outlet;
	}

	private boolean loaded;

	private final Map<String, IDocumentType> types = new LinkedHashMap<>();

	public DocumentOutlet() {
		super();
	}

	protected IDocumentType createDocumentType(String className) {
		// An id without a dot is never taken as a class name.
		if (className == null || className.indexOf('.') < 0) {
			return null;
		}
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The context class loader is preferred, else this class's loader; the class is
			// initialized on load.
			Class<?> clazz = Class.forName(className, true, cl == null ? getClass().getClassLoader() : cl);
			// Interfaces, abstract classes and classes that are no document type give null, not an
			// error.
			if (!IDocumentType.class.isAssignableFrom(clazz) || Modifier.isAbstract(clazz.getModifiers())) {
				return null;
			}
			try {
				// A public static INSTANCE of the type is shared instead of making a new object;
				// without one, a public no-arg constructor is needed.
				Field field = clazz.getField("INSTANCE"); //$NON-NLS-1$
				if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof IDocumentType) {
					return (IDocumentType) field.get(null);
				}
			} catch (NoSuchFieldException e) {
				// created below
			}
			return (IDocumentType) clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			Log.log(Level.DEBUG, "no document type " + className + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * All registered document types, in registration order.
	 */
	public IDocumentType[] getDocumentTypes() {
		load();
		synchronized (this) {
			// A copy, so callers can iterate while types are being registered.
			return types.values().toArray(new IDocumentType[types.size()]);
		}
	}

	/**
	 * The names of the extension groups of the type (for file dialogs): its label.
	 */
	public String[] getExtensionNames(IDocumentType type) {
		if (type == null) {
			return new String[0];
		}
		String label = type.getLabel();
		return label == null ? new String[0] : new String[] { label };
	}

	/**
	 * The extensions of the type (no dot).
	 */
	public String[] getExtensions(IDocumentType type) {
		return type == null ? new String[0] : type.getExtensions();
	}

	protected void load() {
		// loaded is set before reading, so loading runs once even if it fails. A second caller
		// meanwhile returns at once and may see only part of the types.
		synchronized (this) {
			if (loaded) {
				return;
			}
			loaded = true;
		}
		List<String> names = new ArrayList<>();
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// All resources of that name on the class path are read. A name seen before is
			// skipped, so its first occurrence fixes its place.
			Enumeration<URL> urls = (cl == null ? getClass().getClassLoader() : cl).getResources(RESOURCE);
			while (urls.hasMoreElements()) {
				readNames(urls.nextElement(), names);
			}
		} catch (IOException e) {
			Log.log(Level.WARN, "can't read " + RESOURCE, e); //$NON-NLS-1$
		}
		for (String name : names) {
			synchronized (this) {
				// A type already registered under the name, e.g. through registerDocumentType, is
				// kept.
				if (types.containsKey(name)) {
					continue;
				}
			}
			// Created outside the lock, so class loading and static initializers run without
			// holding it.
			IDocumentType type = createDocumentType(name);
			if (type != null) {
				registerDocumentType(type);
			}
		}
	}

	/**
	 * The type of the id (registered, or created from the class the id names), or null.
	 */
	public IDocumentType lookupDocumentType(String id) {
		if (id == null) {
			return null;
		}
		load();
		synchronized (this) {
			IDocumentType type = types.get(id);
			if (type != null) {
				return type;
			}
		}
		IDocumentType type = createDocumentType(id);
		if (type == null) {
			return null;
		}
		synchronized (this) {
			// Another thread may have registered the same id meanwhile; the type registered first
			// wins.
			IDocumentType existing = types.get(type.getId());
			if (existing != null) {
				return existing;
			}
			types.put(type.getId(), type);
			// Also stored under the name it was looked up by, e.g. a class name, so the next
			// lookup with that name hits the map.
			if (!type.getId().equals(id)) {
				types.put(id, type);
			}
		}
		return type;
	}

	/**
	 * The first registered type reading the extension (no dot, any case), or null.
	 */
	public IDocumentType lookupDocumentTypeForExtension(String extension) {
		if (extension == null) {
			return null;
		}
		// Types are tried in registration order, so the earlier type in the lists wins when two
		// accept an extension.
		for (IDocumentType type : getDocumentTypes()) {
			if (type.acceptsExtension(extension)) {
				return type;
			}
		}
		return null;
	}

	private void readNames(URL url, List<String> names) throws IOException {
		try (InputStream in = url.openStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Everything after # is a comment; blank lines and repeated names are skipped.
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				line = line.trim();
				if (!line.isEmpty() && !names.contains(line)) {
					names.add(line);
				}
			}
		}
	}

	public synchronized void registerDocumentType(IDocumentType type) {
		// A type with the same id replaces the registered one.
		types.put(type.getId(), type);
	}

	public synchronized void unregisterDocumentType(IDocumentType type) {
		// Removes only if the id still maps to this type, so a later replacement under that id
		// stays.
		types.remove(type.getId(), type);
	}
}
