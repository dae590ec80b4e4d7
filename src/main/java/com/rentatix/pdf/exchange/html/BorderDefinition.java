package com.rentatix.pdf.exchange.html;

/**
 * The page margins (in PDF units) the HTML importer keeps free on each side of a page.
 */
public class BorderDefinition {

	private float bottom;

	private float left;

	private float right;

	private float top;

	/**
	 * A new instance has all four sides at 0. HTMLImporterFactory.createBorderDefinition supplies
	 * the 20-point defaults.
	 */
	public BorderDefinition() {
		super();
	}

	public float getBottom() {
		return bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setTop(float top) {
		this.top = top;
	}
}
