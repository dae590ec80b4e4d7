/*
 * Declares only a no-arg constructor and a logger taken from PACKAGE.Log.
 */
package de.obvara.pimi.model;

import de.obvara.tools.yalf.api.ILogger;

public class UpdateResource {

	private static final ILogger Log = PACKAGE.Log;

	public UpdateResource() {
		super();
	}

}
