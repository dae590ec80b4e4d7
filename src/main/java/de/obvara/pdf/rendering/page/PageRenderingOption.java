package de.obvara.pdf.rendering.page;

import java.util.Map;

/**
 * The keys of the rendering options handed to the page renderers.
 */
public class PageRenderingOption {

	/**
	 * Present (any value) when the page is rendered for printing.
	 */
	public static final String PRINTMODE = "printMode"; //$NON-NLS-1$

	/**
	 * Whether the options ask for print mode.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isPrintMode(Map options) {
		// Only the key counts, so any value, even null, means print mode; null options mean no
		// print mode.
		return options != null && options.containsKey(PRINTMODE);
	}

	/**
	 * Switch print mode on or off in <code>options</code>.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void setPrintMode(Map options, boolean value) {
		if (value) {
			// Any value will do; options must not be null here.
			options.put(PRINTMODE, ""); //$NON-NLS-1$
		} else {
			options.remove(PRINTMODE);
		}
	}

	private PageRenderingOption() {
	}
}
