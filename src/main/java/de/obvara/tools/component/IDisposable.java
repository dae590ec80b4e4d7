package de.obvara.tools.component;

/**
 * An object that must release its resources when no longer used.
 */
public interface IDisposable {

	/**
	 * The object is not to be used after this.
	 */
	public void dispose();

}
