/*
 * Holds one process-wide signature sub-handler; get returns null until set registers one.
 */
package com.rentatix.application.pdf.annotation.widget;

public abstract class WidgetSignatureHandler extends WidgetSubHandler {
	static private WidgetSignatureHandler ACTIVE;

	static public WidgetSignatureHandler get() {
		return ACTIVE;
	}

	static public void set(WidgetSignatureHandler handler) {
		ACTIVE = handler;
	}
}
