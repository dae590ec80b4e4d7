package de.obvara.tools.result;

/**
 * A result that is a plain value.
 */
public interface ILiteralResult {

	/**
	 * The value itself, not a locator to read it from.
	 */
	Object getValue();
}
