package de.obvara.tools.yalf.api;

/**
 * Receives the records of the loggers it is added to (and of their descendants).
 */
public interface IHandler {

	/**
	 * Release the resources of this handler; later records are dropped.
	 */
	public void close();

	/**
	 * Output the record.
	 */
	public void publish(LogRecord record);

}
