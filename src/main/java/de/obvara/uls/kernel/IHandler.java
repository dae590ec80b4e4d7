package de.obvara.uls.kernel;

import de.obvara.uls.container.ULSException;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * A generic interface for objects handling uls events.
 */
public interface IHandler {

	/**
	 * Identifier of this handler.
	 */
	String getId();

	/**
	 * Processes one event; errors propagate to the caller.
	 */
	void handleEvent(ULSEvent event) throws ServletException, IOException, ULSException;
}
