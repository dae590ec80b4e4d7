/*
 * Holds the borders used on pages that HTMLImporter adds when the text overflows a page.
 */
package com.rentatix.pdf.exchange.html;

public class OverflowDefinition {

	private BorderDefinition borderDefinition;

	public BorderDefinition getBorderDefinition() {
		return borderDefinition;
	}

	public void setBorderDefinition(BorderDefinition borderDefinition) {
		this.borderDefinition = borderDefinition;
	}

}
