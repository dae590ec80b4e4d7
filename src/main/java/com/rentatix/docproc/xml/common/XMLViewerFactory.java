package com.rentatix.docproc.xml.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.document.xml.XMLDocument;
import com.rentatix.document.xml.preferences.XMLViewerPreferences;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for xml viewer process instances
 */
public class XMLViewerFactory extends DocumentViewPartProcessorFactory {

	/** the factory id */
	public static final String ID = "com.rentatix.document.xml.XMLViewerFactory";

	/**
	 * Creates a viewer instance for a specific document.
	 * 
	 * @param document
	 *            The document to create the instance for
	 * @return The proper process instance
	 */
	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		return new XMLViewer(this, (XMLDocument) document);
	}

	/***
	 * Configure a XMLViewer Instance
	 */
	@Override
	protected void basicCreateInstanceConfig(IProcessor processor, IArgs args)
			throws ObjectCreationException {
		// Applied only to XMLViewer instances. These values can be replaced later, since
		// createComponent calls updateFromPreferences, which sets the same four properties again
		// from the stored preferences.
		if (processor instanceof XMLViewer) {
			XMLViewer viewer = (XMLViewer) processor;
			Boolean bValue;
			Integer iValue;
			bValue = XMLViewerPreferences
					.getBoolean(args, "closingTags", "visible");
			// Boolean and Integer are unboxed by the setters, so a null result from
			// XMLViewerPreferences throws NullPointerException here.
			viewer.setShowClosingTags(bValue);
			bValue = XMLViewerPreferences
					.getBoolean(args, "comments", "visible");
			viewer.setShowComments(bValue);
			bValue = XMLViewerPreferences.getBoolean(args, "xmlCharacters",
					"visible");
			viewer.setShowXMLCharacters(bValue);
			iValue = XMLViewerPreferences
					.getInt(args, "expandLevel", "visible");
			viewer.setExpandLevel(iValue);
		}
		// The superclass configuration runs after the viewer-specific settings.
		super.basicCreateInstanceConfig(processor, args);
	}

}
