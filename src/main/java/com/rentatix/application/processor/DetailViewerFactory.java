package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.factory.AbstractSingletonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates view parts, one per application window (the window is the singleton owner; without an
 * owner the window named by the args, else the current one).
 */
public abstract class DetailViewerFactory extends AbstractSingletonFactory<ViewPartProcessor> {

	public DetailViewerFactory() {
		super();
	}

	@Override
	protected ViewPartProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		ViewPartProcessor processor = basicCreateViewPartProcessor(args);
		// A null from the subclass is passed on with no args or window set.
		if (processor == null) {
			return null;
		}
		// Args are set first so getApplicationWindow() can still fall back to them.
		processor.setArgs(args);
		Object owner = args == null ? null : args.get(ARG_OWNER);
		if (owner == null) {
			owner = ApplicationTools.getApplicationWindow(args);
		}
		// An owner that is not a window leaves the window unset; the part then looks it up from
		// its args when first asked.
		if (owner instanceof IApplicationWindow) {
			processor.setApplicationWindow((IApplicationWindow) owner);
		}
		return processor;
	}

	protected abstract ViewPartProcessor basicCreateViewPartProcessor(IArgs args)
			throws ObjectCreationException;

	@Override
	public Class<ViewPartProcessor> getResultType() {
		return ViewPartProcessor.class;
	}
}
