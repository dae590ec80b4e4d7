package de.obvara.swt.context;

/**
 * A display provider whose display runs in the event loop of a host application (the host's GUI
 * thread).
 */
public interface IEmbeddedDisplayProvider extends IDisplayProvider {

	/**
	 * The host's GUI thread, or null before it is known.
	 */
	public Thread getGUIThread();

}
