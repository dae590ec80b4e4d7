/*
 * Action handler for the Debug action type. It shows the event's string form in an error-style
 * message box that has no parent window.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import javax.swing.JOptionPane;

/**
 * Show an event in a message box.
 * 
 */
public class DebugHandler extends CommonActionHandler {

	public static final COSName TYPE = COSName.constant("Debug");

	@Override
	public COSName getActionType() {
		return TYPE;
	}

	public void process(TriggerEvent event, COSObject action) {
		JOptionPane.showMessageDialog(null,
				"event [" + event + "]", "Debug Event Handller", JOptionPane.ERROR_MESSAGE);
	}
}
