/*
 * Builds AspectViewer instances. A request whose args define an owner gets a viewer through the
 * superclass path; any other request goes to ensureSingleton for the application window resolved
 * from the args.
 */
package com.rentatix.application.aspect;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;
import com.rentatix.claptz.application.model.ApplicationTools;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the assessment viewer: one per application window, shared by all asking for it.
 */
public class AspectViewerFactory extends DetailViewerFactory {

	public static final String ID = AspectViewerFactory.class.getName();

	public AspectViewerFactory() {
		super();
		setId(ID);
	}

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new AspectViewer(this);
	}

	@Override
	public ViewPartProcessor createInstance(IArgs args) throws ObjectCreationException {
		// Only args that define an owner skip the per-window sharing.
		if (args != null && args.isDefined(ARG_OWNER)) {
			return super.createInstance(args);
		}
		return ensureSingleton(ApplicationTools.getApplicationWindow(args));
	}
}
