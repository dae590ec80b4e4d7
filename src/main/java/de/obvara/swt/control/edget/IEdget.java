package de.obvara.swt.control.edget;

/**
 * An element of an {@link EdgetCanvas} handling its events ("edit gadget").
 */
public interface IEdget {

	/**
	 * Handle the event; an edget that used it consumes it.
	 */
	public void handleEvent(EdgetEvent event);

}
