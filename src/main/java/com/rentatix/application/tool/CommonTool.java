package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A tool of an application window: starting it makes it the window's current tool
 * ({@link ToolStack}) and gives every supported viewer of the window a session
 * ({@link #createToolSession(IViewer)}); stopping it ends the sessions.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonTool implements ITool {

	private final IApplicationWindow applicationWindow;

	private final List<IToolSession> sessions = new ArrayList<IToolSession>();

	private boolean started;

	protected CommonTool(IApplicationWindow applicationWindow) {
		this.applicationWindow = applicationWindow;
	}

	/**
	 * Starts the sessions on the window's viewers.
	 */
	protected void basicStart() {
		if (applicationWindow == null) {
			return;
		}
		for (IViewPart part : applicationWindow.getViewParts()) {
			// Only viewer parts the tool supports get a session.
			if (part instanceof IViewer && supports((IProcessor) part)) {
				startSession((IViewer) part);
			}
		}
	}

	/**
	 * Ends the sessions.
	 */
	protected void basicStop() {
		List<IToolSession> ended;
		synchronized (this) {
			// The sessions are taken and cleared under the lock, while their stop calls run
			// outside it.
			ended = new ArrayList<IToolSession>(sessions);
			sessions.clear();
		}
		for (IToolSession session : ended) {
			IViewer viewer = session.getViewer();
			// The viewer attribute is removed only while it still holds this session, so a session
			// set there by something else stays.
			if (viewer != null && viewer.getAttribute(getClass()) == session) {
				viewer.removeAttribute(getClass());
			}
			try {
				session.stop();
			} catch (RuntimeException e) {
				// A failing session is logged, and the remaining sessions are still stopped.
				LogTools.getLogger(CommonTool.class).log(Level.WARN, "stopping " + session + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * The session of the tool on the viewer.
	 */
	protected abstract IToolSession createToolSession(IViewer viewer);

	public IApplicationWindow getApplicationWindow() {
		return applicationWindow;
	}

	public ICategory getCategory() {
		return null;
	}

	/**
	 * The session on the viewer, or null. (Subclasses read it from the viewer's attribute keyed by
	 * the tool class, where {@link #startSession(IViewer)} puts it.)
	 */
	protected synchronized IToolSession findSession(IViewer viewer) {
		for (IToolSession session : sessions) {
			if (session.getViewer() == viewer) {
				return session;
			}
		}
		return null;
	}

	public synchronized List<IToolSession> getSessions() {
		return new ArrayList<IToolSession>(sessions);
	}

	public synchronized boolean isStarted() {
		return started;
	}

	protected void resumeSessions() {
		for (IToolSession session : getSessions()) {
			session.resume();
		}
	}

	public void start() throws ComponentException {
		synchronized (this) {
			// A second start does nothing. The flag is set under the lock, so only one caller
			// pushes the tool and starts the sessions.
			if (started) {
				return;
			}
			started = true;
		}
		if (applicationWindow != null) {
			// The tool becomes the window's current tool before its sessions start.
			ToolStack.get(applicationWindow).push(this);
		}
		basicStart();
	}

	/**
	 * Starts a session on a viewer (e.g. one opened while the tool is active).
	 */
	public IToolSession startSession(IViewer viewer) {
		// Each viewer has at most one session; an existing one is returned as it is.
		IToolSession existing = findSession(viewer);
		if (existing != null) {
			return existing;
		}
		IToolSession session = createToolSession(viewer);
		// A null session means no session for this viewer; nothing is recorded.
		if (session == null) {
			return null;
		}
		synchronized (this) {
			sessions.add(session);
		}
		// The attribute key is the concrete tool class, which basicStop removes it by.
		viewer.setAttribute(getClass(), session);
		session.start();
		return session;
	}

	public void stop() throws ComponentException {
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		// The sessions end before the tool leaves the stack, the reverse of start.
		basicStop();
		if (applicationWindow != null) {
			ToolStack.get(applicationWindow).pop(this);
		}
	}

	/**
	 * A tool holds no state of its own that a stop could lose: it always agrees; its sessions end
	 * in {@link #stop()}.
	 */
	public boolean stopRequested(Set reasons) {
		return true;
	}

	public boolean supports(IProcessor processor) {
		return processor instanceof IViewer;
	}

	protected void suspendSessions() {
		for (IToolSession session : getSessions()) {
			session.suspend();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
