/*
 * Creates the real implementation, or, if constructing it throws anything, a defunct
 * implementation holding that throwable, so create itself does not throw.
 */
package de.obvara.stage.signlive.api;

import de.obvara.stage.signlive.api.impl.SignLiveAPIDefunctImpl;
import de.obvara.stage.signlive.api.impl.SignLiveAPIImpl;

public class SignLiveAPI {

	public static ISignLiveAPI create() {
		try {
			return new SignLiveAPIImpl();
		} catch (Throwable t) {
			return new SignLiveAPIDefunctImpl(t);
		}
	}

}
