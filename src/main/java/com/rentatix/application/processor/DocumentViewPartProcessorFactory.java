package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the document viewers that show themselves in an application window (the window in
 * the args under {@value ApplicationTools#ARG_APPLICATIONWINDOW}, else the current one).
 */
public abstract class DocumentViewPartProcessorFactory extends CommonDocumentProcessorFactory {

	protected DocumentViewPartProcessorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		DocumentViewPartProcessor processor = basicCreateDocumentViewPartProcessor(document, args);
		if (processor != null) {
			// A null window is not set, so the viewer's own lookup from its args still applies
			// later.
			IApplicationWindow window = ApplicationTools.getApplicationWindow(args);
			if (window != null) {
				processor.setApplicationWindow(window);
			}
			// Runs after the window is set, so subclasses can rely on getApplicationWindow().
			basicCreateInstanceConfig(processor, args);
		}
		// A null from the subclass is returned as is, with no configuration.
		return processor;
	}

	/**
	 * Configures the new viewer from the args; nothing by default.
	 */
	@SuppressWarnings("rawtypes")
	protected void basicCreateInstanceConfig(IProcessor processor, IArgs args) throws ObjectCreationException {
		// nothing by default
	}

	protected abstract DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument document,
			IArgs args) throws ObjectCreationException;
}
