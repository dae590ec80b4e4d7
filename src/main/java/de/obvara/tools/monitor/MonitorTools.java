package de.obvara.tools.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The monitors of the application by name.
 */
public class MonitorTools {

	/**
	 * The standard monitor.
	 */
	static class SimpleMonitor extends AbstractMonitor {
		SimpleMonitor(String name) {
			super(name);
		}
	}

	private static final Map<String, IMonitor> monitors = new ConcurrentHashMap<String, IMonitor>();

	/**
	 * The monitor called name, created on first use.
	 */
	public static IMonitor getMonitor(String name) {
		// A null name shares the monitor of "". computeIfAbsent creates at most one monitor per
		// name even under concurrent calls.
		return monitors.computeIfAbsent(name == null ? "" : name, SimpleMonitor::new); //$NON-NLS-1$
	}

	public static List<IMonitor> getMonitors() {
		// A snapshot copy; monitors created later do not appear in it.
		return new ArrayList<IMonitor>(monitors.values());
	}

	private MonitorTools() {
	}
}
