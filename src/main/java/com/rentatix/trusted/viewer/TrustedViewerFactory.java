package com.rentatix.trusted.viewer;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * The factory dispatching to the document's trusted viewer method.<br>
 */
public class TrustedViewerFactory extends DocumentDispatchingFactory {

	/**
	 * The factory id
	 */
	public static final String ID = "com.rentatix.trusted.viewer.TrustedViewerFactory";

	/**
	 * The method to get a viewer from a document
	 */
	static public final String METHOD_TRUSTEDVIEWER = "TrustedViewer";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.processor.document.common.DocumentDispatchingFactory#getMethodName
	 * ()
	 */
	@Override
	protected String getMethodName() {
		// The document's class must offer a method under this name, and TrustedViewerAction
		// enables itself only when one is found.
		return METHOD_TRUSTEDVIEWER;
	}
}
