package com.rentatix.application.processor;

import de.obvara.tools.factory.IFactory;

/**
 * A view part that works on its own (a search center, a tool window) rather than following a
 * subject; it is activated (brought to the front, focused) when it is started and whenever
 * {@link #activate()} is called again.
 */
public abstract class IndependentViewer extends ViewPartProcessor {

	protected IndependentViewer(IFactory factory) {
		super(factory);
	}

	/**
	 * Brings the viewer to the user's attention.
	 */
	public void activate() {
		// No state is kept: every call activates again.
		basicActivate();
	}

	/**
	 * Subclasses focus their main control here.
	 */
	protected void basicActivate() {
		// nothing by default
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// This runs after super.basicStart(), which has added the part to its window.
		basicActivate();
	}
}
