/*
 * Contract for an editor bound to one action type: it builds a page, fills it from an action and
 * document, writes values back on commit, and gives plain and action-specific descriptions.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IActionEditor {

	public COSName getActionType();

	public Control createPage(Composite parent);

	public boolean commitValues(PDAction action);

	public void initializeValues(PDAction action, PDDocument doc);

	public String getDescription();

	public String getExtendedDescription(PDAction action);

}
