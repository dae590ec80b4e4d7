package de.obvara.tools.sax;

import javax.xml.parsers.SAXParserFactory;

/**
 * Static helpers for SAX parsing.
 */
public class SAXTools {

	/**
	 * A namespace aware, non validating parser factory that does not load external entities.
	 */
	public static SAXParserFactory getParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness fills in localName for the element handlers.
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		// A parser that does not know one of these features throws; the factory is then returned
		// with the features set so far.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (Exception e) {
			// parser without these features
		}
		return factory;
	}

	private SAXTools() {
	}
}
