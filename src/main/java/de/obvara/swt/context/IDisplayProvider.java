package de.obvara.swt.context;

import org.eclipse.swt.widgets.Display;

/**
 * Provides the SWT display the UI of the application runs on.
 */
public interface IDisplayProvider {

	/**
	 * The display (made on first use where the provider makes it).
	 */
	public Display getDisplay();

	/**
	 * True after termination; a spawned provider clears it again when it makes a new display.
	 */
	public boolean isTerminated();

	/**
	 * End the display's use; a display the provider made is disposed.
	 */
	public void terminate();

	/**
	 * Wait until the display's thread ended after {@link #terminate()}.
	 */
	public void waitTerminate() throws InterruptedException;

}
