package de.obvara.tools.range;

/**
 * The bounds and current position of a range, e.g. the pages of a document.
 */
public interface IRangeContext {

	int getCurrent();

	/**
	 * getCurrent() is meant to lie between getMin() and getMax().
	 */
	int getMax();

	int getMin();
}
