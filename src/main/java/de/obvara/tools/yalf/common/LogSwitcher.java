package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.IHandler;
import de.obvara.tools.yalf.api.LogRecord;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;

/**
 * A handler front that passes records on only while attached ({@link #attach()} ...
 * {@link #detach()}). The real (file) handler is opened when the first record arrives while
 * attached, with the handler factory's settings at that time; {@link #close()} and
 * {@link #detach()} release it, so a later record opens a new one (e.g. with a file name changed in
 * between).
 */
public class LogSwitcher {

	private IFileHandlerFactory handlerFactory;

	private IHandler current;

	private boolean attached;

	/**
	 * This single handler object stays registered with the loggers across attach and detach. It
	 * forwards each record to the switcher, which decides what to do with it.
	 */
	private final IHandler detached = new IHandler() {
		@Override
		public void close() {
			LogSwitcher.this.close();
		}

		@Override
		public void publish(LogRecord record) {
			LogSwitcher.this.publish(record);
		}
	};

	/**
	 * Pass records on from now on.
	 */
	public synchronized void attach() {
		attached = true;
	}

	/**
	 * Close the current handler.
	 */
	public synchronized void close() {
		if (current != null) {
			current.close();
			current = null;
		}
	}

	/**
	 * Release the current handler (its file) until the next record.
	 */
	public synchronized void detach() {
		attached = false;
		close();
	}

	/**
	 * The handler to add to loggers; it forwards to the handler opened on demand.
	 */
	public IHandler getHandlerDetached() {
		return detached;
	}

	public IFileHandlerFactory getHandlerFactory() {
		return handlerFactory;
	}

	/**
	 * While attached, the first record creates the real handler if a factory is set; without a
	 * factory, records are dropped. The lock also keeps close from running while a record is
	 * written.
	 */
	protected synchronized void publish(LogRecord record) {
		if (!attached) {
			return;
		}
		if (current == null) {
			if (handlerFactory == null) {
				return;
			}
			current = handlerFactory.createHandler();
		}
		current.publish(record);
	}

	public void setHandlerFactory(IFileHandlerFactory handlerFactory) {
		this.handlerFactory = handlerFactory;
	}
}
