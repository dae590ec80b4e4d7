package com.rentatix.application.tool;

import de.obvara.processor.document.model.IViewer;

/**
 * The work of a tool on one viewer.
 */
@SuppressWarnings("rawtypes")
public interface IToolSession {

	public ITool getTool();

	public IViewer getViewer();

	/**
	 * Another tool became active on top of this one: stop handling input.
	 */
	public void resume();

	/**
	 * In CommonToolSession, a second start while armed does nothing.
	 */
	public void start();

	/**
	 * In CommonToolSession, stopping also disposes the session's edget.
	 */
	public void stop();

	/**
	 * The tool on top was removed again: handle input again.
	 */
	public void suspend();

}
