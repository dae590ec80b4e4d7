/*
 * Supplies a fixed icon path and a label from the package message bundle; TrustedImageAssessment
 * copies both onto an aspect that holds this object.
 */
package de.obvara.stage.trusted.image.app;

import de.obvara.tools.message.IMessageBundle;

public class ImageViewerControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ImageViewerControl() {
		super();
	}

	public String getIconName() {
		return "icons/gauge";
	}

	public String getLabel() {
		return Msg.getString("ImageViewerControl.Label");
	}

}
