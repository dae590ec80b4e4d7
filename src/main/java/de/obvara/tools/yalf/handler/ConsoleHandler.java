/*
 * Prints each record to System.err with a fixed short pattern (time, level initial, logger
 * abbreviated to 20) when its level reaches the threshold. close leaves the stream open.
 */
package de.obvara.tools.yalf.handler;

import de.obvara.tools.yalf.api.IHandler;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.LogRecord;
import de.obvara.tools.yalf.common.PatternFormatter;

/**
 * Writes records from a threshold level on to {@link System#err}.
 */
public class ConsoleHandler implements IHandler {

	private final Level threshold;

	/**
	 * One formatter is built and reused for every record; it keeps only its pattern.
	 */
	private final PatternFormatter formatter = new PatternFormatter(
			"[%d{HH:mm:ss.SSS}][%.-1p][%c{20}] %msg%n%rEx"); //$NON-NLS-1$

	public ConsoleHandler(Level threshold) {
		this.threshold = threshold;
	}

	@Override
	public void close() {
		// System.err stays open
	}

	@Override
	public void publish(LogRecord record) {
		if (record.getLevel().isAtLeast(threshold)) {
			System.err.print(formatter.format(record));
		}
	}
}
