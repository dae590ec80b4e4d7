/*
 * Keeps console output in memory as newline-terminated lines and mirrors each printed line to the
 * package log; show and hide only set a flag.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IConsole;

/**
 * The console of the scripts: collects the text written and logs each line.
 */
public class ScriptConsole implements IConsole {

	private final StringBuilder text = new StringBuilder();

	private boolean visible = false;

	@Override
	public synchronized void clear() {
		text.setLength(0);
	}

	@Override
	public synchronized String getText() {
		return text.toString();
	}

	@Override
	public synchronized void hide() {
		visible = false;
	}

	public synchronized boolean isVisible() {
		return visible;
	}

	@Override
	public void println(String value) {
		// Only the append runs under the lock, and the log call comes after it, so logging does
		// not hold the console's monitor.
		synchronized (this) {
			text.append(value).append('\n');
		}
		PACKAGE.Log.info("console: {}", value); //$NON-NLS-1$
	}

	@Override
	public synchronized void show() {
		visible = true;
	}
}
