package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReportDispatcher;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uls.kernel.IHandler;
import de.obvara.uls.kernel.IListener;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class ULSServletContainer implements IHandler, IClassLoaderSupport,
		IElementConfigurable, IContextSupport, IStartStop, IReporter,
		IReporterSupport, IFileEnvironment {

	private static final String CE_LISTENER = "listener";

	private static final String DEFAULT_CONTEXT_APP = "ROOT";

	private static ILogger Log = PACKAGE.Log;

	private int activeRequests = 0;

	private Object context;

	private IFileEnvironment environment;

	private String id = "ULSServletContainer";

	private IListener listener;

	private Object lockLifecycle = new Object();

	private ReportDispatcher reporter = new ReportDispatcher(this);

	/**
	 * {@link ULSServletContext} instances known to this container.
	 */
	private List servletContexts = new ArrayList();

	/**
	 * Signal that this {@link ULSServletContainer} shutdown is in progress.
	 * 
	 */
	private boolean shuttingDown = false;

	private List<IElement> webappContexts = new ArrayList<>();

	private List<File> webappDirs = new ArrayList<>();

	private List<File> webappsDirs = new ArrayList<>();

	public ULSServletContainer() {
		super();
		setEnvironment(FileEnvironment.get());
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * Add the servlet context.
	 * 
	 * @param context
	 */
	public void addServletContext(ULSServletContext context) {
		// Contexts are unique by path; a later context with a path already in the list is ignored
		// with a warning, so the first registered one wins. startUpWebapps adds in the order
		// webapps dirs, single webapp dirs, then context elements.
		for (Iterator iterator = servletContexts.iterator(); iterator.hasNext();) {
			ULSServletContext servletContext = (ULSServletContext) iterator
					.next();
			if (servletContext.getPath().equals(context.getPath())) {
				Log.warn("{} context '{}' already registered", getLogLabel(), context.getPath());
				return; // already registered
			}
		}
		servletContexts.add(context);
	}

	public void addWebappContext(IElement element) {
		// Remove then add keeps one entry per element and moves it to the end, which changes
		// registration order and so which context wins a path clash.
		this.webappContexts.remove(element);
		this.webappContexts.add(element);
	}

	/**
	 * Make the content of directory available as a web application, mapped
	 * by the directory name.
	 * 
	 * @param file
	 */
	public void addWebappDir(File file) {
		// Same de-duplication as for contexts; the File is compared by equals, so two different
		// spellings of one directory are both kept.
		this.webappDirs.remove(file);
		this.webappDirs.add(file);
	}

	/**
	 * Add the subfolders of file as a directory with web applications. SubFile
	 * names will be mapped to their servlet context.
	 * 
	 * @param file
	 *            The parent directory file.
	 */
	public void addWebappsDir(File file) {
		this.webappsDirs.remove(file);
		this.webappsDirs.add(file);
	}

	public void clearServletContexts() {
		this.servletContexts.clear();
	}

	/**
	 * Forgets the configured web applications (folders and context elements), so the next
	 * configure replaces them.
	 */
	public void clearWebapps() {
		this.webappsDirs.clear();
		this.webappDirs.clear();
		this.webappContexts.clear();
	}

	public void configure(IElement element) throws ConfigurationException {
		// Configuration is only accepted before start, because lists read here are consumed by
		// startUpWebapps during start().
		if (isStarted()) {
			throw new IllegalStateException("ServletContainer already started.");
		}
		IElement listenerElement = element.element(CE_LISTENER);
		if (listenerElement != null) {
			try {
				setListener((IListener) ElementTools.createObject(
						listenerElement, IListener.class, this, Args.create()));
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		for (Iterator<IElement> i = element.elementIterator("webapps"); i.hasNext();) {
			IElement e = i.next();
			// Missing path attribute defaults to "webapps"; relative paths resolve against the
			// environment base dir, not the process working directory.
			String path = e.attributeValue("path", "webapps");
			File f = new File(path);
			if (!f.isAbsolute()) {
				f = new File(getBaseDir(), path);
			}
			addWebappsDir(f);
		}
		for (Iterator<IElement> i = element.elementIterator("webapp"); i.hasNext();) {
			IElement e = i.next();
			String path = e.attributeValue("path", null);
			// Unlike "webapps", a webapp entry has no default path and is skipped when empty.
			if (StringTools.isEmpty(path)) {
				continue;
			}
			File f = new File(path);
			if (!f.isAbsolute()) {
				f = new File(getBaseDir(), path);
			}
			addWebappDir(f);
		}
		for (Iterator<IElement> i = element.elementIterator("context"); i
				.hasNext();) {
			IElement e = i.next();
			addWebappContext(e);
		}
	}

	/**
	 * Create a new ULSServletContext for the given parent directory and context
	 * path.
	 * 
	 * @param file
	 *            The directory to be mapped
	 * @param contextPath
	 *            The explicit mapping path
	 * @return {@link ULSServletContext}
	 */
	public ULSServletContext createServletContext(File file, String contextPath) {
		return ULSServletContext.create(this, file, contextPath);
	}

	@Override
	public File getBaseDir() {
		return this.environment.getBaseDir();
	}

	@Override
	public ClassLoader getClassLoader() {
		// The context's class loader wins when it provides one; otherwise this class's own loader
		// is used.
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		} else {
			return getClass().getClassLoader();
		}
	}

	public Object getContext() {
		return context;
	}

	public IFileEnvironment getEnvironment() {
		return environment;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The {@link IListener} configured for this {@link ULSServletContainer}.
	 * 
	 * @return {@link IListener}
	 */
	public IListener getListener() {
		return listener;
	}

	/**
	 * @return Human readable string to identify this
	 *         {@link ULSServletContainer} in log messages
	 */
	protected String getLogLabel() {
		return getId();
	}

	@Override
	public File getProfileDir() {
		return this.environment.getProfileDir();
	}

	/**
	 * @return Server product info.
	 */
	public String getServerInfo() {
		return "ULS by Example Corp";
	}

	/**
	 * Find the most specialized registered {@link ULSServletContext} matching a
	 * given servlet context discriminator path.
	 * 
	 * @param path
	 *            The request path to be analyzed
	 * 
	 * @return The {@link ULSServletContext} to be used to handle the request or
	 *         <code>null</code> if there is no such context available.
	 */
	public ULSServletContext getServletContext(String path) {
		ULSServletContext servletContext = null;
		for (Iterator iterator = servletContexts.iterator(); iterator.hasNext();) {
			ULSServletContext context = (ULSServletContext) iterator.next();
			String candidatePath = context.getPath();
			// Prefix match on the raw string, keeping the longest match. For example, for "/app/x"
			// the path "/app" beats "" (ROOT). Among contexts with equal-length paths, the first
			// one registered wins. "/ap" also matches "/app/x", because there is no segment
			// boundary check.
			if (path.startsWith(candidatePath)) {
				// keep the longest matching path found so far
				if (servletContext == null) {
					servletContext = context;
				} else {
					if (servletContext.getPath().length() < context.getPath()
							.length()) {
						servletContext = context;
					}
				}
			}
		}
		return servletContext;
	}

	/**
	 * All registered {@link ULSServletContext} instances.
	 * 
	 * @return List of {@link ULSServletContext}
	 */
	public List getServletContexts() {
		// Returns a copy, so callers may iterate while contexts are added or removed.
		return new ArrayList(this.servletContexts);
	}

	@Override
	public File getTempDir() {
		return this.environment.getTempDir();
	}

	@Override
	public File getWorkingDir() {
		return this.environment.getWorkingDir();
	}

	@Override
	public void handleEvent(ULSEvent event) throws ServletException,
			IOException, ULSException {
		// Admission check and counter increment share one lock with stop(), so a request is either
		// rejected or counted before stop() starts waiting; it can never slip in unseen after
		// shuttingDown is set.
		synchronized (lockLifecycle) {
			// take note of this request
			if (isShuttingDown() || !isStarted()) {
				Log.debug("{} unavailable, reject ", getLogLabel(), event);
				event.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			}
			activeRequests++;
		}
		try {
			ULSServletRequest request = (ULSServletRequest) event.getRequest();
			ULSServletResponse response = (ULSServletResponse) event
					.getResponse();
			String servletContextDiscriminator = request
					.getServletContextDiscriminator();
			ULSServletContext servletContext = getServletContext(servletContextDiscriminator);
			if (servletContext == null) {
				StringBuilder message = new StringBuilder();
				message.append("requested path '");
				message.append(servletContextDiscriminator);
				message.append("' could not be delegated to any context");
				throw new ULSException(message.toString(),
						HttpServletResponse.SC_NOT_FOUND);
			}
			Log.debug("{} path '{}' requested", getLogLabel(), servletContextDiscriminator);
			servletContext.dispatch(request, response);
		} finally {
			// Always runs, even when no context matches and ULSException is thrown, so the count
			// stop() waits on drops back to zero. notifyAll wakes a stop() blocked in wait.
			synchronized (lockLifecycle) {
				activeRequests--;
				lockLifecycle.notifyAll();
			}
		}
	}

	protected boolean isShuttingDown() {
		return shuttingDown;
	}

	@Override
	public boolean isStarted() {
		// A container without a listener always counts as not started, so stop() then returns at
		// once without stopping contexts.
		return getListener() != null && getListener().isStarted();
	}

	/**
	 * Remove an already registered {@link IReporter} instance from the list of
	 * {@link IReporter} to get notified.
	 * 
	 * @param reporter
	 *            {@link IReporter} instance to be removed.
	 */
	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	/**
	 * Remove the servlet context.
	 * 
	 * This method should only be called if the context is in the inactive
	 * state.
	 * 
	 * @param context
	 */
	public void removeServletContext(ULSServletContext context) {
		this.servletContexts.remove(context);
	}

	public IProgressMonitor reportActivityStart(IMessage message, int style) {
		return reporter.reportActivityStart(message, style);
	}

	@Override
	public void reportError(String title, String message, Throwable t, int style) {
		this.reporter.reportError(title, message, t, style);
	}

	@Override
	public void reportMessage(String title, String message, int style) {
		this.reporter.reportMessage(title, message, style);
	}

	public void reportStatus(String message, int style) {
		this.reporter.reportStatus(message, style);
	}

	public void setContext(Object context) {
		this.context = context;
		// Each setter re-binds this container as the listener's handler, so setting the listener
		// before or after the other properties gives the same result.
		updateListener();
	}

	public void setEnvironment(IFileEnvironment environment) {
		this.environment = environment;
		updateListener();
	}

	public void setId(String description) {
		this.id = description;
		updateListener();
	}

	/**
	 * Set the listener the {@link ULSServletContainer} will run on.
	 * 
	 * @param listener
	 *            The listener to be used.
	 */
	public void setListener(IListener listener) {
		this.listener = listener;
		updateListener();
	}

	@Override
	public void start() {
		List<ULSServletContext> started = new ArrayList<>();
		try {
			Log.debug("{} starting ", getLogLabel());
			synchronized (lockLifecycle) {
				// isStarted() follows the listener's state, so calling start() a second time on a
				// running container does nothing.
				if (isStarted()) {
					return;
				}
				if (getListener() == null) {
					throw new IllegalStateException("no listener available");
				}
				// Reset here because a previous stop() left it true, and handleEvent would
				// otherwise reject every request.
				shuttingDown = false;
				// Contexts must be registered and started before the listener starts, so that no
				// request arrives while the context list is still being built.
				startUpWebapps();
				for (Iterator iterator = servletContexts.iterator(); iterator
						.hasNext();) {
					ULSServletContext context = (ULSServletContext) iterator
							.next();
					context.start();
					started.add(context);
				}
				getListener().start();
			}
			Log.info("{} started", getLogLabel());
		} catch (RuntimeException e) {
			Log.severe("{} failed starting", getLogLabel());
			try {
				stop();
			} catch (RuntimeException ee) {
			}
			// stop() skips contexts while the listener is not started, so stop those started here
			if (!started.isEmpty() && !servletContexts.isEmpty()) {
				for (ULSServletContext context : started) {
					try {
						context.stop();
					} catch (RuntimeException ee) {
					}
				}
				servletContexts.clear();
			}
			throw e;
		}
	}

	/**
	 * Initialize a context described inside an xml-structure
	 * 
	 * @param ctxElement
	 */
	protected void startUpWebappContext(IElement ctxElement) {
		String path = ctxElement.attributeValue("path", "");
		// The name ROOT maps to the empty context path, which as a prefix matches every request,
		// so it acts as the fallback context.
		if (path.equals(DEFAULT_CONTEXT_APP)) {
			path = "";
		}
		String docBase = ctxElement.attributeValue("docBase", "");
		ULSServletContext context = createServletContext(new File(docBase),
				path);

		context.setDeploymentDescriptor(ctxElement.element("web-app"));
		addServletContext(context);
	}

	/**
	 * Initialize a webapp contained from a directory
	 * 
	 * @param dir
	 */
	protected void startUpWebappDirectory(File dir) {
		String path = dir.getName();
		if (path.equals(DEFAULT_CONTEXT_APP)) {
			path = "";
		}
		ULSServletContext context = createServletContext(dir, path);
		if (!context.isValidServletContext()) {
			Log.warn("{} ignore directory '{}', not a valid web application",
					getLogLabel(), dir.getAbsolutePath());
		} else {
			addServletContext(context);
		}
	}

	protected void startUpWebapps() {
		for (File dir : webappsDirs) {
			startUpWebappsDirectory(dir);
		}
		for (File dir : webappDirs) {
			startUpWebappDirectory(dir);
		}
		for (IElement ctxElement : webappContexts) {
			startUpWebappContext(ctxElement);
		}
	}

	/**
	 * Initialize a directory with application directories
	 * 
	 * @param dir
	 */
	protected void startUpWebappsDirectory(File dir) {
		File[] apps = dir.listFiles();
		// listFiles gives null when dir is missing or not a directory; such an entry is skipped
		// silently. Plain files inside are passed on and dropped by the validity check.
		if (apps == null) {
			return;
		}
		for (int i = 0; i < apps.length; i++) {
			startUpWebappDirectory(apps[i]);
		}
	}

	/**
	 * Stop this {@link ULSServletContainer} instance.
	 * 
	 * During the stop operation, active requests will run to completion but
	 * will be rejected, if they are new.
	 */
	@Override
	public void stop() {
		Log.debug("{} shutting down", getLogLabel());
		synchronized (lockLifecycle) {
			if (!isStarted()) {
				return;
			}
			shuttingDown = true;
			if (getListener() != null) {
				try {
					getListener().stop();
				} catch (RuntimeException e) {
				}
			}
			// wait a while for unfinished requests
			long start = System.currentTimeMillis();
			long elapsed = 0;
			// Bounded drain: waits at most about 5000 ms in total, recomputing the remaining time
			// after each wakeup. For example, if a wakeup comes at 1200 ms, the next wait is 3800
			// ms. Interrupts do not end the wait early. After the limit, contexts are stopped even
			// if requests are still active.
			while (this.activeRequests > 0 && elapsed < 5000) { // max is 5 seconds
				try {
					lockLifecycle.wait(5000 - elapsed);
				} catch (InterruptedException e) {
					// ignore
				}
				elapsed = System.currentTimeMillis() - start;
			}
		}
		// Every context gets stop() called even if an earlier one fails; only the last
		// RuntimeException is rethrown, and only after the list has been cleared.
		RuntimeException throwable = null;
		if (this.servletContexts != null) {
			for (Iterator iterator = servletContexts.iterator(); iterator
					.hasNext();) {
				ULSServletContext context = (ULSServletContext) iterator.next();
				try {
					context.stop();
				} catch (RuntimeException e) {
					throwable = e;
				}
			}
			// Clearing drops contexts found by startUpWebapps, so the next start() builds them
			// again from the configured dirs and elements instead of duplicating them.
			servletContexts.clear();
		}
		if (throwable != null) {
			throw throwable;
		}
		Log.info("{} shut down", getLogLabel());
	}

	/**
	 * The default implementation will stop the container
	 * 
	 * @see IStartStop#stopRequested(Set)
	 */
	public boolean stopRequested(Set reasons) {
		// Always agrees to stop, whatever the reasons are.
		return true;
	}

	protected void updateListener() {
		if (getListener() != null) {
			getListener().setHandler(this);
		}
	}
}
