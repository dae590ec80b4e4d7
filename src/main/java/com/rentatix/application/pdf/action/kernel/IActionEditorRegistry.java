/*
 * Registry contract for listing, looking up by action type and adding action editors.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.cos.COSName;

public interface IActionEditorRegistry {
	IActionEditor[] getActionEditors();

	public IActionEditor lookupActionEditor(COSName actionType);

	public void registerActionEditor(IActionEditor editor);

}
