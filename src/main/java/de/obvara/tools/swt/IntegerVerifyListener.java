package de.obvara.tools.swt;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits be typed or pasted into a text field.
 */
public class IntegerVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		String text = e.text;
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			// Deletions arrive with empty text and pass; digits of other scripts pass too.
			if (!Character.isDigit(text.charAt(i))) {
				e.doit = false;
				return;
			}
		}
	}
}
