/*
 * Holds one process-wide pinned flag, false at start, reached through the single instance get
 * returns.
 */
package com.rentatix.application.pdf;

public class PinToolEnvironment {

	private static PinToolEnvironment ACTIVE = new PinToolEnvironment();
	
	private boolean pinned = false;

	public static PinToolEnvironment get() {
		return ACTIVE;
	}
	
	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
}
