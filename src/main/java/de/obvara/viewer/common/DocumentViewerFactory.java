package de.obvara.viewer.common;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * Creates the viewer of the document in "document" of the args: the document type's object
 * model method {@value #METHOD_DOCUMENTVIEWER} (see {@link DocumentDispatchingFactory}).
 */
public class DocumentViewerFactory extends DocumentDispatchingFactory {

	/**
	 * The class name is the id under which ViewerTools launches and creates viewers.
	 */
	public static final String ID = DocumentViewerFactory.class.getName();

	public static final String METHOD_DOCUMENTVIEWER = "DocumentViewer"; //$NON-NLS-1$

	public DocumentViewerFactory() {
		super();
		setId(ID);
	}

	@Override
	protected String getMethodName() {
		// The method name the dispatching factory looks up on the document type.
		return METHOD_DOCUMENTVIEWER;
	}
}
