package com.rentatix.application.document.processor;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * Creates the printer of the document in "document" of the args: the document type's object
 * model method {@value #METHOD_DOCUMENTPRINTER}.
 */
public class DocumentPrinterFactory extends DocumentDispatchingFactory {

	public static final String ID = DocumentPrinterFactory.class.getName();

	/**
	 * Looked up by name in the document type; renaming it requires renaming that method in every
	 * type that provides a printer.
	 */
	public static final String METHOD_DOCUMENTPRINTER = "DocumentPrinter"; //$NON-NLS-1$

	public DocumentPrinterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected String getMethodName() {
		return METHOD_DOCUMENTPRINTER;
	}
}
