package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace of a monitored run on the current thread; {@link #get()} gives the current one (one
 * that records nothing when no run is attached).
 */
public class Trace implements ITrace {

	private static final ThreadLocal<Trace> current = new ThreadLocal<Trace>();

	/**
	 * Has no logger, so sample records nothing on it.
	 */
	private static final Trace NONE = new Trace(null, null);

	static void attach(Trace trace) {
		// Nested runs form a stack: the new trace remembers the one it hides, and detach restores
		// it.
		trace.previous = current.get();
		current.set(trace);
	}

	static Trace detach() {
		Trace trace = current.get();
		if (trace == null) {
			return null;
		}
		if (trace.previous == null) {
			// remove frees the thread-local entry once the outermost run ends.
			current.remove();
		} else {
			current.set(trace.previous);
		}
		return trace;
	}

	/**
	 * The trace of the current thread's monitored run.
	 */
	public static ITrace get() {
		Trace trace = current.get();
		return trace == null ? NONE : trace;
	}

	private final ILogger log;

	private final String name;

	private Trace previous;

	private final List<String> samples = new ArrayList<String>();

	private final long start = System.nanoTime();

	Trace(String name, ILogger log) {
		this.name = name;
		this.log = log;
	}

	/**
	 * Milliseconds since the trace started.
	 */
	public long getElapsedMillis() {
		// nanoTime does not jump with the wall clock; the division truncates, e.g. 2,500,000 ns
		// gives 2 ms.
		return (System.nanoTime() - start) / 1000000L;
	}

	public String getName() {
		return name;
	}

	public synchronized List<String> getSamples() {
		return new ArrayList<String>(samples);
	}

	@Override
	public void sample(Level level, String point) {
		// Only NONE has no logger, so samples outside a run are ignored.
		if (log == null) {
			return;
		}
		long elapsed = getElapsedMillis();
		synchronized (this) {
			samples.add(point + "@" + elapsed); //$NON-NLS-1$
		}
		if (log.isLoggable(level)) {
			log.log(level, "{} {} after {} ms", name, point, Long.valueOf(elapsed)); //$NON-NLS-1$
		}
	}
}
