/*
 * Base for action editors whose extended description ignores the given action and returns the
 * plain description; subclasses supply everything else.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.pd.PDAction;

public abstract class CommonActionEditor implements IActionEditor {

	protected CommonActionEditor() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.rentatix.application.pdf.action.kernel.IActionEditor#getExtendedDescription(de.obvara.pdf.pd.PDAction)
	 */
	public String getExtendedDescription(PDAction action) {
		return getDescription();
	}

}
