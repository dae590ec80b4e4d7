package de.obvara.processor.document.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.IMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that hands the creation on to the document in "document" of the args: the object
 * model method {@link #getMethodName()} of the document is invoked with the args and its result
 * returned. The document types' methods are declared in the resource {@value #RESOURCE}
 * ("&lt;document type id&gt;.&lt;method&gt;=&lt;factory id&gt;": the method creates an object
 * with that factory); methods declared otherwise in the object model take precedence.
 */
public abstract class DocumentDispatchingFactory extends CommonFactory<Object> {

	/**
	 * A method creating an object with a factory, the document in "document" of the args.
	 */
	protected static class FactoryMethod implements IMethod {

		private final String factoryId;

		private final String name;

		public FactoryMethod(String name, String factoryId) {
			this.name = name;
			this.factoryId = factoryId;
		}

		public String getFactoryId() {
			return factoryId;
		}

		@Override
		public String[] getModifiers() {
			return new String[0];
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasModifier(String modifier) {
			return false;
		}

		@Override
		public Object invoke(Object receiver, IArgs args) throws MethodException {
			// The receiver goes in under "document" in callArgs, replacing whatever "document"
			// held there.
			IArgs callArgs = args.copy();
			callArgs.put(ARG_DOCUMENT, receiver);
			try {
				return FactoryTools.createInstance(factoryId, callArgs);
			} catch (ObjectCreationException e) {
				// Message and cause are kept for the caller.
				throw new MethodException(e.getMessage(), e);
			}
		}
	}

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String RESOURCE = "de/obvara/processor/document/common/dispatch.properties"; //$NON-NLS-1$

	private static boolean declared;

	/**
	 * Declare the methods of the resource {@value #RESOURCE} in the object model, once.
	 */
	protected static synchronized void declareMethods() {
		if (declared) {
			return;
		}
		// Set before reading, so a missing or unreadable resource is not tried again.
		declared = true;
		Properties properties = new Properties();
		try (InputStream in = DocumentDispatchingFactory.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			// A missing resource declares no methods.
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			PACKAGE.Log.log(de.obvara.tools.yalf.api.Level.WARN, "can't read " + RESOURCE, e); //$NON-NLS-1$
		}
		// Split at the last dot: "a.b.create" gives type id "a.b" and method "create".
		Set<String> keys = new HashSet<>(properties.stringPropertyNames());
		for (String key : keys) {
			int dot = key.lastIndexOf('.');
			// Keys without a dot, or starting with one, are skipped.
			if (dot <= 0) {
				continue;
			}
			String typeId = key.substring(0, dot);
			String method = key.substring(dot + 1);
			// Registered only if the type is unknown to the object model or lacks the method, so
			// methods declared elsewhere take precedence.
			if (ObjectModelTools.getModelClass(typeId) == null
					|| ObjectModelTools.getModelClass(typeId).getMethod(method) == null) {
				// Whitespace around the factory id is dropped.
				ObjectModelTools.registerMethod(typeId, new FactoryMethod(method, properties.getProperty(key).trim()));
			}
		}
	}

	/**
	 * The method of the document, or null if it has none.
	 */
	public static IMethod lookupMethod(IDocument<?> document, String methodName) {
		// The resource is declared before the first lookup.
		declareMethods();
		try {
			return ObjectModelTools.lookupMethod(document.getClass(), document.getType().getId(), methodName);
		} catch (MethodNotFoundException e) {
			return null;
		}
	}

	protected DocumentDispatchingFactory() {
		super();
	}

	@Override
	public Object createInstance(IArgs args) throws ObjectCreationException {
		// The same effective args find the document and are passed on to the method.
		IArgs effective = createInstanceArgs(args);
		IDocument<?> document;
		try {
			document = DocumentTools.getDocument(effective, ARG_DOCUMENT);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (document == null) {
			throw new ObjectCreationException("no document"); //$NON-NLS-1$
		}
		IMethod method = lookupMethod(document, getMethodName());
		if (method == null) {
			throw new ObjectCreationException(
					"document type " + document.getType().getId() + " has no " + getMethodName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			Object instance = method.invoke(document, effective);
			// Only a result that was created is registered.
			registerInstance(instance);
			return instance;
		} catch (MethodException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * The object model method of the documents that creates the object.
	 */
	protected abstract String getMethodName();

	@Override
	public Class<Object> getResultType() {
		return Object.class;
	}

	/**
	 * True if the document has the method of this factory.
	 */
	public boolean supports(IDocument<?> document) {
		return document != null && lookupMethod(document, getMethodName()) != null;
	}
}
