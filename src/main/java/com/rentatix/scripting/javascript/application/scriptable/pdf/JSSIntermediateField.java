package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.pdf.pd.PDAFIntermediateNode;

/**
 * The script object of a field node grouping other fields ("a" of "a.b", "a.c").
 */
public class JSSIntermediateField extends JSSField {

	private static final long serialVersionUID = 1L;

	public static JSSIntermediateField create(PDAFIntermediateNode node) {
		return new JSSIntermediateField(node);
	}

	protected JSSIntermediateField(PDAFIntermediateNode node) {
		super(node);
	}

	@Override
	public String getClassName() {
		return "JSSIntermediateField"; //$NON-NLS-1$
	}

	@Override
	protected boolean supportsProperty(String name) {
		// A grouping node has no value of its own, so only the value properties are hidden. All
		// other field properties remain available.
		return !"value".equals(name) && !"valueAsString".equals(name) && !"defaultValue".equals(name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
