/*
 * Keeps a list of ULSSession objects, guarded by a private lock, and announces each addition or
 * removal three ways: an attribute-changed event keyed "sessions" through the dispatcher, an INFO
 * log line, and a localized message sent to the added reporters. An expiration watchdog reads the
 * list through a holder callback, and its expire callback unregisters the session it is handed.
 * Lookups scan by id, and lookupSession disposes an expired session instead of returning it. stop
 * disposes every session from a copy of the list, so disposal runs outside the lock.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ExpirationWatchdog;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.ReplayReporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.PACKAGE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ULSSessionRegistry {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private final EventDispatcher dispatcher;

	private final ExpirationWatchdog watchdog;

	private final List<ULSSession> sessions;

	private final ReplayReporter reporter;

	/**
	 * All access to sessions, including the watchdog callbacks, synchronizes on this object rather
	 * than on the registry itself.
	 */
	private final Object lock = new Object();

	public ULSSessionRegistry() {
		super();
		this.dispatcher = new EventDispatcher(this);
		this.sessions = new ArrayList<ULSSession>();
		this.reporter = new ReplayReporter(this);

		// The holder gives the watchdog a count and a copy taken under the lock, so the watchdog
		// can walk the copy while sessions are added or removed. expire casts back to ULSSession,
		// which holds because the list only ever receives sessions.
		this.watchdog = new ExpirationWatchdog(
				new ExpirationWatchdog.IResourceHolder() {
					public void expire(IExpirationSupport exp) {
						unregisterSession((ULSSession) exp);
					}

					public int getResourceCount() {
						synchronized (lock) {
							return sessions.size();
						}
					}

					public List<IExpirationSupport> getResources() {
						synchronized (lock) {
							List<IExpirationSupport> result = new ArrayList<IExpirationSupport>(
									sessions);
							return result;
						}
					}
				});
		watchdog.setCleanupInterval(10000);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * Compares with sessionId.equals, so a null id would throw here; lookupSession checks for that
	 * first. The first match wins, so a session registered twice is found at its earliest entry.
	 */
	protected ULSSession basicLookupSession(String sessionId) {
		synchronized (lock) {
			for (Iterator<ULSSession> i = sessions.iterator(); i.hasNext();) {
				ULSSession next = i.next();
				if (sessionId.equals(next.getId())) {
					return next;
				}
			}
			return null;
		}
	}

	/**
	 * Returns a new array, so changing it leaves the registry untouched.
	 */
	public ULSSession[] getSessions() {
		synchronized (lock) {
			return sessions.toArray(new ULSSession[sessions.size()]);
		}
	}

	/**
	 * A null id yields null. An expired match is disposed and reported as absent, but it is not
	 * removed from the list here.
	 */
	public ULSSession lookupSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		ULSSession result = basicLookupSession(sessionId);
		if (result != null) {
			if (result.isExpired()) {
				result.dispose();
				return null;
			}
		}
		return result;
	}

	/**
	 * The add and the watchdog wake happen under the lock; the event, log and report follow
	 * outside it. The list does not check for duplicates, so registering the same session twice
	 * stores it twice.
	 */
	public void registerSession(ULSSession pool) {
		synchronized (lock) {
			sessions.add(pool);
			watchdog.wake();
		}
		triggerChanged("sessions", null, pool);
		Log.log(Level.INFO,
				"session " + pool.getId() + " registered",
				new Object[0]);
		IPresentationSupport ps = PresentationAdapter.create(pool,
				pool.getId());
		reportMessage(Msg.getString("ServiceSessionRegistry.report.title", new Object[0]), //$NON-NLS-1$
				Msg.getString("ServiceSessionRegistry.reportPoolAdded", ps.getLabel()), //$NON-NLS-1$
				0);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	public void reportActivityStart(IMessage title, float estimatedDuration,
			int priority) {
		reporter.reportActivityStart(title, priority);
	}

	public void reportError(String title, String description, Throwable e,
			int priority) {
		reporter.reportError(title, description, e, priority);
	}

	public void reportMessage(String title, String message, int priority) {
		reporter.reportMessage(title, message, priority);

	}

	public void reportStatus(String message, int priority) {
		reporter.reportStatus(message, priority);
	}

	protected void start() {
	}

	/**
	 * The copy is taken under the lock, so each dispose call runs without holding it.
	 */
	protected void stop() {
		List<ULSSession> pools = null;
		synchronized (lock) {
			pools = new ArrayList<ULSSession>(sessions);
		}
		for (Iterator<ULSSession> i = pools.iterator(); i.hasNext();) {
			ULSSession pool = i.next();
			pool.dispose();
		}
	}

	/**
	 * Registration passes (null, session) and removal passes (session, null) as the old and new
	 * values.
	 */
	protected void triggerChanged(Object key, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, newValue));
	}

	protected void triggerEvent(Event evt) {
		dispatcher.triggerEvent(evt);
	}

	/**
	 * remove returns false when the session is not in the list, so a second unregister, such as an
	 * expiry after an explicit call, fires no event, log or report. Only the first equal entry is
	 * removed.
	 */
	public void unregisterSession(ULSSession pool) {
		boolean needed = false;
		synchronized (lock) {
			needed = sessions.remove(pool);
		}
		if (needed) {
			triggerChanged("sessions", pool, null);
			Log.log(Level.INFO,
					"session " + pool.getId() + " unregistered",
					new Object[0]);
			IPresentationSupport ps = PresentationAdapter.create(pool, pool
					.getId());
			reportMessage(Msg.getString("ServiceSessionRegistry.report.title", new Object[0]), //$NON-NLS-1$
					Msg.getString("ServiceSessionRegistry.reportRemovedPool", ps.getLabel()), //$NON-NLS-1$
					0);
		}
	}
}
