package de.obvara.processor.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Watches the processors of an outlet: while started, it is told of each processor it
 * {@link #supports(IProcessor)} that starts, stops, is activated (becomes the one the user works
 * with) or deactivated. Processors already running when the watchdog starts are reported as
 * started. Processors report themselves through the static <code>processor...All</code>
 * methods ({@link CommonProcessor} does so for start and stop; the UI for activation).
 */
public class ProcessorWatchdog implements IStartStop {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Weak keys, so a processor that never stopped does not stay reachable through this set.
	 */
	private static final Set<IProcessor<?>> RUNNING = Collections.newSetFromMap(new WeakHashMap<IProcessor<?>, Boolean>());

	/**
	 * Also the lock guarding RUNNING and ACTIVE.
	 */
	private static final List<ProcessorWatchdog> WATCHDOGS = new ArrayList<>();

	/**
	 * Holds at most one entry, under the key ProcessorWatchdog.class: the active processor.
	 */
	private static final Map<Object, IProcessor<?>> ACTIVE = new WeakHashMap<>();

	/**
	 * The processors running now.
	 */
	public static List<IProcessor<?>> getRunningProcessors() {
		synchronized (WATCHDOGS) {
			return new ArrayList<>(RUNNING);
		}
	}

	/**
	 * A copy, so handlers run without the lock and may start or stop watchdogs.
	 */
	private static List<ProcessorWatchdog> getWatchdogs() {
		synchronized (WATCHDOGS) {
			return new ArrayList<>(WATCHDOGS);
		}
	}

	/**
	 * Tell the watchdogs that the processor became the active one; the document of an active
	 * document processor becomes the current document of the {@link DocumentEnvironment}.
	 */
	public static void processorActivatedAll(IProcessor<?> processor) {
		if (processor instanceof IDocumentProcessor && ((IDocumentProcessor) processor).getDocument() != null) {
			DocumentEnvironment.get().setCurrentDocument(((IDocumentProcessor) processor).getDocument());
		}
		IProcessor<?> old;
		synchronized (WATCHDOGS) {
			old = ACTIVE.put(ProcessorWatchdog.class, processor);
		}
		// Activating the active processor again tells no watchdog, though the current document may
		// still be set above.
		if (old == processor) {
			return;
		}
		// The previous processor is reported deactivated before the new one is reported activated.
		if (old != null) {
			processorDeactivatedAll(old);
		}
		for (ProcessorWatchdog watchdog : getWatchdogs()) {
			watchdog.handleActivated(processor);
		}
	}

	/**
	 * Tell the watchdogs that the processor is no longer the active one.
	 */
	public static void processorDeactivatedAll(IProcessor<?> processor) {
		synchronized (WATCHDOGS) {
			// Cleared only if this processor is still the active one; the watchdogs are told
			// either way.
			ACTIVE.remove(ProcessorWatchdog.class, processor);
		}
		for (ProcessorWatchdog watchdog : getWatchdogs()) {
			watchdog.handleDeactivated(processor);
		}
	}

	/**
	 * Tell the watchdogs that the processor started; the document of a viewer started becomes the
	 * current document of the {@link DocumentEnvironment}.
	 */
	public static void processorStartedAll(IProcessor<?> processor) {
		if (processor instanceof IViewer && ((IViewer<?, ?, ?>) processor).getDocument() != null) {
			DocumentEnvironment.get().setCurrentDocument(((IViewer<?, ?, ?>) processor).getDocument());
		}
		synchronized (WATCHDOGS) {
			RUNNING.add(processor);
		}
		for (ProcessorWatchdog watchdog : getWatchdogs()) {
			watchdog.handleStarted(processor);
		}
	}

	/**
	 * Tell the watchdogs that the processor stopped.
	 */
	public static void processorStoppedAll(IProcessor<?> processor) {
		boolean wasActive;
		synchronized (WATCHDOGS) {
			RUNNING.remove(processor);
			wasActive = ACTIVE.remove(ProcessorWatchdog.class, processor);
		}
		for (ProcessorWatchdog watchdog : getWatchdogs()) {
			// Each watchdog hears of the deactivation of the active processor before its stop.
			if (wasActive) {
				watchdog.handleDeactivated(processor);
			}
			watchdog.handleStopped(processor);
		}
	}

	private String label;

	private final IOutlet outlet;

	private boolean started;

	public ProcessorWatchdog(IOutlet outlet) {
		this(outlet, false);
	}

	/**
	 * @param autoStart
	 *            start watching at once
	 */
	public ProcessorWatchdog(IOutlet outlet, boolean autoStart) {
		this.outlet = outlet;
		// Starting from the constructor calls a subclass's overrides before its own fields are
		// set.
		if (autoStart) {
			start();
		}
	}

	public String getLabel() {
		return label;
	}

	public IOutlet getOutlet() {
		return outlet;
	}

	protected void handleActivated(IProcessor<?> processor) {
		if (isStarted() && supports(processor)) {
			// RuntimeExceptions are logged, so one failing watchdog doesn't keep the others from
			// being told.
			try {
				processorActivated(processor);
			} catch (RuntimeException e) {
				Log.log(Level.WARN, this + " failed on activation of " + processor, e); //$NON-NLS-1$
			}
		}
	}

	protected void handleDeactivated(IProcessor<?> processor) {
		if (isStarted() && supports(processor)) {
			try {
				processorDeactivated(processor);
			} catch (RuntimeException e) {
				Log.log(Level.WARN, this + " failed on deactivation of " + processor, e); //$NON-NLS-1$
			}
		}
	}

	protected void handleStarted(IProcessor<?> processor) {
		if (isStarted() && supports(processor)) {
			try {
				processorStarted(processor);
			} catch (RuntimeException e) {
				Log.log(Level.WARN, this + " failed on start of " + processor, e); //$NON-NLS-1$
			}
		}
	}

	protected void handleStopped(IProcessor<?> processor) {
		if (isStarted() && supports(processor)) {
			try {
				processorStopped(processor);
			} catch (RuntimeException e) {
				Log.log(Level.WARN, this + " failed on stop of " + processor, e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	protected void processorActivated(IProcessor processor) {
		// nothing by default
	}

	protected void processorDeactivated(IProcessor processor) {
		// nothing by default
	}

	protected void processorStarted(IProcessor processor) {
		// nothing by default
	}

	protected void processorStopped(IProcessor processor) {
		// nothing by default
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void start() throws ComponentException {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		List<IProcessor<?>> running;
		IProcessor<?> active;
		// Registering and taking the snapshot under one lock means a processor starting meanwhile
		// is reported at least once, possibly twice.
		synchronized (WATCHDOGS) {
			WATCHDOGS.add(this);
			running = new ArrayList<>(RUNNING);
			active = ACTIVE.get(ProcessorWatchdog.class);
		}
		for (IProcessor<?> processor : running) {
			handleStarted(processor);
		}
		if (active != null) {
			handleActivated(active);
		}
	}

	@Override
	public void stop() throws ComponentException {
		synchronized (this) {
			if (!started) {
				return;
			}
			// The handle methods drop events from now on, since isStarted is false.
			started = false;
		}
		synchronized (WATCHDOGS) {
			WATCHDOGS.remove(this);
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set reasons) {
		return true;
	}

	/**
	 * @return true if the watchdog is told about the processor
	 */
	protected boolean supports(IProcessor processor) {
		// All processors by default.
		return true;
	}

	@Override
	public String toString() {
		// Without a label the class name is shown.
		return label == null ? getClass().getName() : label;
	}
}
