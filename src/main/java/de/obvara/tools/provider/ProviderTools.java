package de.obvara.tools.provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Finds the providers of a service type on the class path ({@link ServiceLoader}, files
 * <code>META-INF/services/&lt;type name&gt;</code>). Providers that fail to load are logged and
 * skipped.
 */
public class ProviderTools {

	private static final ILogger Log = LogTools.getLogger(ProviderTools.class);

	/**
	 * @return new instances of the providers of the type
	 */
	public static <T> Iterator<T> providers(Class<T> type) {
		// The context class loader comes first. The type's own loader is used only when the thread
		// has no context loader.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = type.getClassLoader();
		}
		List<T> result = new ArrayList<>();
		Iterator<T> it = ServiceLoader.load(type, cl).iterator();
		while (true) {
			// Both hasNext and next can throw ServiceConfigurationError, so both sit in the try. A
			// failing provider is logged, then the loop asks again.
			try {
				if (!it.hasNext()) {
					break;
				}
				result.add(it.next());
			} catch (ServiceConfigurationError e) {
				Log.log(Level.WARN, "provider of " + type.getName() + " not loaded", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Providers are instantiated here already, so the returned iterator never loads anything.
		return result.iterator();
	}

	private ProviderTools() {
	}
}
