package de.obvara.pdf.app.acroform;

import de.obvara.pdf.pd.PDDocument;

import java.util.Map;

/**
 * Creates the form handlers; the active factory is replaceable.
 */
public abstract class FormHandlerFactory {

	/**
	 * One factory serves all documents. set replaces it for every later get.
	 */
	private static FormHandlerFactory Active = new StandardFormHandlerFactory();

	public static FormHandlerFactory get() {
		return Active;
	}

	public static void set(FormHandlerFactory active) {
		// Not synchronized. After set(null), get returns null.
		Active = active;
	}

	/**
	 * The form handler of <code>doc</code>; <code>args</code> may be null.
	 */
	@SuppressWarnings("rawtypes")
	public abstract IFormHandler createFormHandler(PDDocument doc, Map args);
}
