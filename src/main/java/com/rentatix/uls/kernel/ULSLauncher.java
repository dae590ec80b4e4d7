/*
 * Process-wide singleton that builds servlet container holders from extensions of the containers
 * extension point, starts and stops them, and keeps per-holder settings in preferences. The holder
 * list is built lazily by the first getServletContainerHolders call after start. The installer
 * routes each container element to registerExtensionContainer, which either reconfigures an
 * existing holder named by ref or creates a new one by id, then applies stored preferences. start
 * runs auto-start and fires StartedEvent on the shared Executor, so it returns before any
 * container is up. stop halts the holders synchronously and then fires StoppedEvent.
 */
package com.rentatix.uls.kernel;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ULSLauncher implements IStartStop, IPreferencesSupport,
		IPreferencesSyncher, INotificationSupport {

	/**
	 * Created at class load; with a protected constructor, subclassing is the only other way to
	 * make an instance.
	 */
	private static ULSLauncher launcher = new ULSLauncher();

	public static ULSLauncher get() {
		return launcher;
	}

	/**
	 * Element name that marks a container declaration inside an extension.
	 */
	public final static String XE_CONTAINER = "container";

	public static final String XP_CONTAINERS = "com.rentatix.uls.containers";

	/**
	 * the module <code>Log</code>
	 */
	private static ILogger Log = PACKAGE.Log;

	/**
	 * The dispatcher used to forward typed events to typed listeners.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Holders in declaration order; null until first built, and never built while the launcher is
	 * stopped.
	 */
	private List servletContainerHolders;

	private IExtensionPointHandler installer = new ExtensionPointHandlerAdapter() {
		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			// Only container elements are handled here; any other element gets the default
			// handling.
			if (XE_CONTAINER.equals(element.getName())) {
				registerExtensionContainer(extension, element);
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}
	};

	private boolean started = false;

	protected ULSLauncher() {
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Starts only holders flagged auto-start. A failure is reported and the loop continues, so one
	 * broken container does not keep the others down. The getServletContainerHolders call here is
	 * what first builds the list.
	 */
	protected void basicStart() {
		Iterator iter = getServletContainerHolders().iterator();
		while (iter.hasNext()) {
			ULSServletContainerHolder holder = (ULSServletContainerHolder) iter
					.next();
			if (!holder.isAutoStart()) {
				continue;
			}
			try {
				holder.start();
			} catch (Exception e) {
				Reporter.get().reportError(
						"ULS Launcher Error",
						"ULSLauncher failed starting " + holder.getId(),
						e,
						0);
			}
		}
	}

	/**
	 * Initialize and explicitly set preferences node this receiver gets its
	 * preferences from.
	 * <p>
	 * sub classes should override this method in case they need to programmatic
	 * initialize preferences.
	 * 
	 */
	protected IPreferences createPreferences() {
		// The DEFAULT-restricted view goes to preferencesInit so subclasses can seed defaults,
		// while the full node is returned.
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot().node(
				preferencesName);
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	private IPreferences preferences;

	final public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected IPreferences getPreferences(ULSServletContainerHolder holder) {
		// Each holder gets its own node, e.g. containers/main for a holder with id main.
		return getPreferences().node("containers").node(holder.getId());
	}

	/**
	 * The preferences preferencesName managed by this receiver.
	 * 
	 * @return The preferences preferencesName.
	 */
	protected String getPreferencesName() {
		return "com.rentatix.prefs.uls";
	}

	/**
	 * Linear search by id that never builds the list and returns null before it exists. During
	 * registration it sees only holders added so far, so a ref must follow the declaration it
	 * names.
	 */
	public ULSServletContainerHolder getServletContainerHolder(String id) {
		if (servletContainerHolders == null) {
			return null;
		}
		for (Iterator iterator = servletContainerHolders.iterator(); iterator
				.hasNext();) {
			ULSServletContainerHolder holder = (ULSServletContainerHolder) iterator
					.next();
			if (holder.getId().equals(id)) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Synchronized so concurrent first calls build and register the list only once.
	 */
	public synchronized List getServletContainerHolders() {
		if (servletContainerHolders == null) {
			// The empty list is not cached, so a call before start does not keep a later call from
			// building the real list.
			if (!isStarted())
				return Collections.EMPTY_LIST;
			// Assigned before registerExtensions so registerExtensionContainer can add to it and
			// resolve refs against earlier entries.
			servletContainerHolders = new ArrayList();
			registerExtensions();
		}
		return servletContainerHolders;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Initialize and explicitly set preferences node this receiver gets its
	 * preferences from.
	 * <p>
	 * sub classes should override this method in case they need to programmatic
	 * initialize preferences.
	 * 
	 * @param preferences
	 *            the preference node to be initialized
	 */
	protected void preferencesInit(IPreferences preferences) {
	}

	protected void preferencesInit(ULSServletContainerHolder holder) {
	}

	public void preferencesRestore() {
		Iterator iter = getServletContainerHolders().iterator();
		while (iter.hasNext()) {
			ULSServletContainerHolder holder = (ULSServletContainerHolder) iter
					.next();
			preferencesRestore(holder);
		}
	}

	protected void preferencesRestore(ULSServletContainerHolder holder) {
		IPreferences preferences = getPreferences(holder);
		// When nothing is stored, the holder's current auto-start flag is kept.
		holder.setAutoStart(preferences.getBoolean("autostart",
				holder.isAutoStart()));
		String elementXml = preferences.get("element", null);
		// Without a stored element, the declared configuration stays as it is.
		if (StringTools.isEmpty(elementXml)) {
			return;
		}
		boolean wasStarted = false;
		try {
			// A running holder is stopped first and restarted afterwards, e.g. a started container
			// with a stored element goes through stop, clearWebapps, configure, start.
			if (holder.isStarted()) {
				holder.stop();
				wasStarted = true;
			}
			IElement element = ElementTools.parseElement(elementXml);
			holder.setConfigurationElement(element);
			// the stored element replaces the declaration: its web applications in place of the
			// declared ones
			holder.getServletContainer().clearWebapps();
			holder.configure(element);
			if (wasStarted) {
				holder.start();
			}
		} catch (Exception e) {
			Reporter.get().reportError(
					"ULS Launcher Error",
					"ULSLauncher failed restoring " + holder.getId(),
					e,
					0);
			// If reconfiguring failed after the stop, the holder is restarted with whatever
			// configuration it now has, so a restore error does not leave a previously running
			// container down.
			if (wasStarted && !holder.isStarted()) {
				try {
					holder.start();
				} catch (Exception e2) {
					Reporter.get().reportError(
							"ULS Launcher Error",
							"ULSLauncher failed starting " + holder.getId(),
							e2,
							0);
				}
			}
		}
	}

	public void preferencesStore() {
		Iterator iter = getServletContainerHolders().iterator();
		while (iter.hasNext()) {
			ULSServletContainerHolder holder = (ULSServletContainerHolder) iter
					.next();
			preferencesStore(holder);
		}
	}

	protected void preferencesStore(ULSServletContainerHolder holder) {
		IPreferences preferences = getPreferences(holder);
		// Auto-start is stored for every holder, but the element only when present, so a holder
		// without one keeps any element stored earlier.
		preferences.put("autostart", holder.isAutoStart());
		IElement configurationElement = holder.getConfigurationElement();
		if (configurationElement != null) {
			preferences.put("element", configurationElement.asXML());
		}
	}

	protected void registerExtensionContainer(IExtension extension,
			IElement element) {
		try {
			// The base directory comes from the extension's provider when it has a file
			// environment, else from the global one, and is written into the element as baseDir
			// before configure reads it.
			File baseDir = FileEnvironment.get().getBaseDir();
			if (extension.getProvider() instanceof IFileEnvironment) {
				baseDir = ((IFileEnvironment) extension.getProvider())
						.getBaseDir();
			}
			element.setAttributeValue("baseDir", baseDir.getAbsolutePath());
			String ref = element.attributeValue("ref", null);
			// A ref configures an already registered holder again with this element, then
			// reapplies its stored preferences.
			if (ref != null) {
				// reference to an already existing container
				ULSServletContainerHolder servletContainerHolder = getServletContainerHolder(ref);
				if (servletContainerHolder == null) {
					throw new InstrumentRegistryException("container with id '"
							+ ref + "' undefined");
				}
				servletContainerHolder.configure(element);
				preferencesRestore(servletContainerHolder);
			} else {
				String id = element.attributeValue("id", null);
				if (id == null) {
					throw new InstrumentRegistryException(
							"container definition must have an 'id'");
				}
				// A repeated id is rejected; ids are compared with equals, so case matters.
				if (getServletContainerHolder(id) != null) {
					throw new InstrumentRegistryException("container with id '"
							+ id + "' already declared");
				}
				ULSServletContainerHolder holder = new ULSServletContainerHolder();
				if (extension.getProvider() instanceof IClassLoaderSupport) {
					holder.setClassLoader(((IClassLoaderSupport) extension
							.getProvider()).getClassLoader());
				}
				holder.configure(element);
				preferencesRestore(holder);
				// Added only after configure and restore succeed, so a failing declaration leaves
				// no holder in the list.
				servletContainerHolders.add(holder);
			}
		} catch (Exception e) {
			// Every failure, including the registry exceptions above, leaves the installer
			// callback as an unchecked exception.
			throw new TunnelingException(e);
		}
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_CONTAINERS, installer);
		} catch (InstrumentRegistryException e) {
			// A registry failure is only logged; holders added before it stay in the list.
			Log.log(Level.WARN,
					"error registering extension point 'com.rentatix.uls.containers'");
		}
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void start() {
		if (started) {
			return;
		}
		// Set before the task runs, because getServletContainerHolders, called from basicStart,
		// builds the list only once started is true; a second start returns at once.
		started = true;
		Log.log(Level.INFO, "ULSLauncher starting containers");
		Executor.get().execute(new Runnable() {
			public void run() {
				basicStart();
				StartedEvent event = new StartedEvent(ULSLauncher.this);
				triggerEvent(event);
			}
		});
		// Logged once the task is handed to the executor, before any container has actually
		// started.
		Log.log(Level.INFO, "ULSLauncher started");
	}

	public void stop() {
		if (!started) {
			return;
		}
		Log.log(Level.INFO, "ULSLauncher stopping containers");
		// If the list was never built there is nothing to stop, and checking the field avoids
		// building it here.
		if (servletContainerHolders != null) {
			Iterator iter = getServletContainerHolders().iterator();
			while (iter.hasNext()) {
				ULSServletContainerHolder holder = (ULSServletContainerHolder) iter
						.next();
				try {
					holder.stop();
				} catch (Exception e) {
					Reporter.get().reportError(
							"ULS Container",
							"can't stop ULS container",
							e,
							0);
				}
			}
		}
		// Cleared even when some holders failed to stop; the list is kept, so a later start reuses
		// the same holders.
		started = false;
		triggerEvent(new StoppedEvent(this));
		Log.log(Level.INFO, "ULSLauncher stopped containers");
	}

	public boolean stopRequested(Set set) {
		// Never vetoes a stop request.
		return true;
	}

	/**
	 * Listener failures are reported rather than thrown, so stop still logs and the start task
	 * still finishes.
	 */
	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			String title = CommonMessages.InternalErrorTitle.getString();
			String message = CommonMessages.InternalError.getString();
			Reporter.get().reportError(title, message, e, 0);
		}
	}
}
