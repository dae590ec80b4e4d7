/*
 * Supplies the label and icon name that TrustedTextAssessment copies onto its text-view aspect.
 */
package de.obvara.stage.trusted.text.app;

import de.obvara.tools.message.IMessageBundle;

public class TextViewerControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String getIconName() {
		return "icons/gauge";
	}

	public String getLabel() {
		return Msg.getString("TextViewerControl.Label");
	}

}
