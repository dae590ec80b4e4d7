package de.obvara.uls.container;

import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * A default implementation of a Session
 * 
 * @i18n.global
 */
public class ULSSession implements HttpSession, IExpirationSupport, IDisposable {

	// predicate which marks the session as expired
	private ExpirationPredicate expiration;

	private final ServletContext servletContext;

	// attributes (key:Object -> value:Object)
	private final Map attributes = new HashMap();

	// session identifier
	private final String sessionID;

	// session creation time
	private final long creationTime = System.currentTimeMillis();

	// last access time
	private long lastAccessedTime = System.currentTimeMillis();

	// max inactive interval
	private int maxInactiveInterval = -1;

	// has session already been joined?
	private boolean joined = false;

	// the instance lock for synchronization
	private final Object lock = new Object();

	// is the session disposed?
	private boolean disposed = false;

	private final ULSSessionRegistry registry;

	private static final ILogger Log = PACKAGE.Log;

	/** <code>true</code> if the session is active i.e. it is being accessed. */
	private boolean active = false;

	/**
	 * Creates a new instance of ULSSession, initializing it with the required
	 * id.
	 * 
	 * @param id
	 */
	protected ULSSession(ServletContext servletContext,
			ULSSessionRegistry sessionRegistry, String id) {
		super();
		this.registry = sessionRegistry;
		this.servletContext = servletContext;
		this.sessionID = id;
	}

	/**
	 * Dispose this session. Once the session is disposed, it will be
	 * removed from the session registry and can never be used again.
	 * 
	 */
	public final void dispose() {
		// The disposed flag is checked and set under the lock, so only one caller unregisters the
		// session.
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
			if (registry != null) {
				registry.unregisterSession(this);
			}
		}
		Log.log(Level.INFO, "session '" + getId() + "' gets disposed");
		// Attributes are cleared and HttpSessionBindingListener values are notified of
		// unbinding.
		final Map removed;
		synchronized (this) {
			removed = new HashMap(attributes);
			attributes.clear();
		}
		for (Object o : removed.entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			if (entry.getValue() instanceof HttpSessionBindingListener) {
				((HttpSessionBindingListener) entry.getValue()).valueUnbound(
						new HttpSessionBindingEvent(this, (String) entry.getKey()));
			}
		}
	}

	/**
	 * @see HttpSession#getAttribute(String)
	 */
	@Override
	public synchronized Object getAttribute(final String name) {
		return attributes.get(name);
	}

	/**
	 * @see HttpSession#getAttributeNames()
	 */
	@Override
	public synchronized Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	/**
	 * @see HttpSession#getCreationTime()
	 */
	@Override
	public long getCreationTime() {
		return this.creationTime;
	}

	public ExpirationPredicate getExpiration() {
		return expiration;
	}

	/**
	 * @see HttpSession#getId()
	 */
	@Override
	public String getId() {
		return this.sessionID;
	}

	@Override
	public synchronized long getLastAccessedTime() {
		return this.lastAccessedTime;
	}

	@Override
	public synchronized int getMaxInactiveInterval() {
		return this.maxInactiveInterval;
	}

	@Override
	public ServletContext getServletContext() {
		return this.servletContext;
	}

	/**
	 * @see HttpSession#getSessionContext()
	 * @deprecated
	 */
	@Override
	public HttpSessionContext getSessionContext() {
		return new HttpSessionContext() {
			public Enumeration getIds() {
				return Collections.emptyEnumeration();
			}

			public HttpSession getSession(String id) {
				return null;
			}
		};
	}

	/**
	 * @deprecated
	 */
	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	/**
	 * @deprecated
	 */
	@Override
	public synchronized String[] getValueNames() {
		return (String[]) attributes.keySet().toArray(new String[] {});
	}

	/**
	 * @see HttpSession#invalidate()
	 */
	@Override
	public void invalidate() {
		// TODO Exception: IllegalStateException
		dispose();
	}

	public boolean isActive() {
		synchronized (lock) {
			return this.active;
		}
	}

	public boolean isDisposed() {
		// Read without the lock, so another thread may briefly see an old value.
		return this.disposed;
	}

	public boolean isExpired() {
		if (isDisposed()) {
			return true;
		}
		// Disposal is checked before activity, so a disposed session counts as expired even while
		// in use.
		if (isActive()) {
			return false;
		}
		// Needs an expiration predicate. Without one this throws NullPointerException.
		if (getExpiration().isExpired()) {
			return true;
		}
		return false;
	}

	/**
	 * @see HttpSession#isNew()
	 */
	@Override
	public boolean isNew() {
		return !joined;
	}

	/**
	 * @deprecated
	 */
	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	/**
	 * @see HttpSession#removeAttribute(String)
	 */
	@Override
	public synchronized void removeAttribute(String name) {
		// Listeners are told about unbinding only when a value was actually removed, not for a
		// missing name.
		Object o = attributes.remove(name);
		if (o != null) {
			if (o instanceof HttpSessionBindingListener) {
				final HttpSessionBindingEvent event = new HttpSessionBindingEvent(
						this, name);
				((HttpSessionBindingListener) o).valueUnbound(event);
			}
		}
	}

	/**
	 * @deprecated
	 */
	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	public void setActive(boolean active) {
		synchronized (lock) {
			this.active = active;
		}
	}

	/**
	 * @see HttpSession#setAttribute(String, Object)
	 */
	@Override
	public synchronized void setAttribute(String name, Object value) {

		// valueBound is called before the value is stored, and a replaced value gets no
		// valueUnbound event.
		if ((value != null) && (value instanceof HttpSessionBindingListener)) {
			final HttpSessionBindingEvent event = new HttpSessionBindingEvent(
					this, name);
			((HttpSessionBindingListener) value).valueBound(event);
		}

		attributes.put(name, value);
	}

	public void setExpiration(ExpirationPredicate expiration) {
		this.expiration = expiration;
	}

	/**
	 * The joined flag indicates whether a session has already been found and
	 * used by the client before. The flag also controls what the
	 * <code>isNew()</code> method returns.
	 * 
	 * @param b
	 *            Controls if this session has been joined.
	 */
	protected void setJoined(boolean b) {
		this.joined = b;
	}

	/**
	 * @see HttpSession#setMaxInactiveInterval(int)
	 */
	@Override
	public synchronized void setMaxInactiveInterval(final int interval) {
		this.maxInactiveInterval = interval;
	}

	/**
	 * Part of {@link IExpirationSupport} to support session expiration checks.
	 */
	public void touch() {
		// Requires an expiration predicate. The access time is updated only after the predicate is
		// touched.
		this.expiration.touch();
		this.lastAccessedTime = System.currentTimeMillis();
	}

}
