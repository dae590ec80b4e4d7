package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.cos.COSName;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * The annotation handlers, one per annotation type: those named in
 * <code>META-INF/services/com.rentatix.application.pdf.annotation.kernel.IAnnotationHandler</code>
 * (created and initialized on first use) and those registered here.
 */
public class AnnotationHandlerRegistry {

	private static final AnnotationHandlerRegistry ACTIVE = new AnnotationHandlerRegistry();

	public static AnnotationHandlerRegistry get() {
		return ACTIVE;
	}

	private List<IAnnotationHandler> handlers;

	protected AnnotationHandlerRegistry() {
		super();
	}

	/**
	 * All handlers (created on the first call).
	 */
	public synchronized List<IAnnotationHandler> getAnnotationHandlers() {
		if (handlers == null) {
			handlers = new ArrayList<IAnnotationHandler>();
			Iterator<IAnnotationHandler> it = ServiceLoader
					.load(IAnnotationHandler.class, AnnotationHandlerRegistry.class.getClassLoader()).iterator();
			// hasNext and next can both throw for a broken entry. Catching inside the loop leaves
			// out only that entry.
			while (true) {
				try {
					if (!it.hasNext()) {
						break;
					}
					registerAnnotationHandler(it.next());
				} catch (ServiceConfigurationError | LinkageError e) {
					LogTools.getLogger(AnnotationHandlerRegistry.class).log(Level.DEBUG, "annotation handler left out: " + e); //$NON-NLS-1$
				}
			}
		}
		// A copy, so callers can iterate while handlers are being registered.
		return new ArrayList<IAnnotationHandler>(handlers);
	}

	/**
	 * The handler of the annotation type, or null.
	 */
	public IAnnotationHandler lookupAnnotationHandler(COSName annotationType) {
		if (annotationType == null) {
			return null;
		}
		// The first match wins. Registration keeps at most one handler per non-null type.
		for (IAnnotationHandler handler : getAnnotationHandlers()) {
			if (annotationType.equals(handler.getAnnotationType())) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Adds and initializes a handler (replacing one of the same type).
	 */
	public synchronized void registerAnnotationHandler(final IAnnotationHandler handler) {
		// Loads the service handlers first, so this handler replaces a loaded one of the same type
		// and not the other way round. There is no recursion, because handlers is set before
		// loading.
		if (handlers == null) {
			getAnnotationHandlers();
		}
		for (Iterator<IAnnotationHandler> it = handlers.iterator(); it.hasNext();) {
			IAnnotationHandler existing = it.next();
			// Handlers with a null type are never replaced.
			if (existing.getAnnotationType() != null && existing.getAnnotationType().equals(handler.getAnnotationType())) {
				it.remove();
			}
		}
		handlers.add(handler);
		// Initialized only after it is in the list.
		handler.initialize(new IAnnotationHandlerContext() {
			public AnnotationHandlerRegistry getRegistry() {
				return AnnotationHandlerRegistry.this;
			}
		});
	}
}
