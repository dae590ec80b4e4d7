package de.obvara.viewer.ui;

import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.Outlet;

/**
 * Binds a selector (page, zoom...) to the viewer the user works with: the viewer activated last
 * that the hookup accepts is hooked ({@link #hookViewer(Object)}), the former one unhooked. A
 * viewer of another kind (one {@link #hookViewer(Object)} can not take) is ignored.
 * 
 * @param <V>
 *            the viewer type
 */
public abstract class CommonSelectorHookup<V> {

	private V viewer;

	private final ProcessorWatchdog watchdog;

	protected CommonSelectorHookup() {
		// Every processor activated in the outlet is offered to setViewer, whatever its kind.
		watchdog = new ProcessorWatchdog(Outlet.get()) {
			@Override
			@SuppressWarnings("rawtypes")
			protected void processorActivated(IProcessor processor) {
				setViewer(processor);
			}

			@Override
			@SuppressWarnings("rawtypes")
			protected void processorStopped(IProcessor processor) {
				// Only stopping the hooked viewer unhooks it.
				if (processor == getViewer()) {
					setViewer(null);
				}
			}
		};
		watchdog.setLabel(getClass().getName());
		watchdog.start();
	}

	/**
	 * Stop following the viewers.
	 */
	public void dispose() {
		watchdog.stop();
		// Unhooks the current viewer once the watchdog no longer reports.
		setViewer(null);
	}

	public synchronized V getViewer() {
		return viewer;
	}

	protected abstract void hookViewer(V viewer);

	/**
	 * Hook the viewer (unhooking the former one); null unhooks.
	 */
	@SuppressWarnings("unchecked")
	public void setViewer(Object newViewer) {
		V old;
		// The lock covers only the reads and the write of the field, so hookViewer and
		// unhookViewer run without holding the monitor.
		synchronized (this) {
			old = viewer;
			if (old == newViewer) {
				return;
			}
		}
		if (old != null) {
			unhookViewer(old);
		}
		V typed = null;
		if (newViewer != null) {
			try {
				// The unchecked cast itself never throws. A ClassCastException comes from
				// hookViewer using the concrete type, and then the former viewer is hooked again
				// and the field keeps it.
				typed = (V) newViewer;
				hookViewer(typed);
			} catch (ClassCastException e) {
				if (old != null) {
					hookViewer(old);
				}
				return;
			}
		}
		synchronized (this) {
			viewer = typed;
		}
	}

	protected abstract void unhookViewer(V viewer);
}
