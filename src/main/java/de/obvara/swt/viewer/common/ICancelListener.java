package de.obvara.swt.viewer.common;

/**
 * Told when the user cancels the work a viewer shows.
 */
public interface ICancelListener {

	/**
	 * Takes no arguments, so the listener must know which work it stops.
	 */
	public void cancel();

}
