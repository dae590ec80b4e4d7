package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import org.w3c.dom.Element;

/**
 * Installs an extension contribution by contribution: each child element of the extension is
 * handed to {@link #basicInstallInsert(IExtension, IElement)}, which subclasses override for the
 * elements they know. Unknown elements are logged and skipped.
 */
public class ExtensionPointHandlerAdapter implements IExtensionPointHandler {

	private static final ILogger Log = LogTools.getLogger("de.obvara.claptz"); //$NON-NLS-1$

	public ExtensionPointHandlerAdapter() {
		super();
	}

	/**
	 * Install one contribution; the default logs it as not understood.
	 *
	 * @return the installed object or null
	 */
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		// The default logs every contribution as unknown and returns null, so a subclass handles
		// only the elements it overrides for.
		log(Log, Level.WARN, extension, element, "unknown element", null); //$NON-NLS-1$
		return null;
	}

	@Override
	public void install(IExtension extension) throws InstrumentRegistryException {
		// Contributions are read from the DOM element, so only this class's extensions can be
		// installed.
		if (!(extension instanceof Extension)) {
			throw new InstrumentRegistryException("unsupported extension " + extension); //$NON-NLS-1$
		}
		InstrumentRegistryException failure = null;
		for (Element child : ((Extension) extension).getContributions()) {
			// Only runtime exceptions are caught; an Error stops the loop and propagates at once.
			try {
				basicInstallInsert(extension, new ElementElementAdapter(child));
			} catch (RuntimeException e) {
				// a contribution failing does not keep the others out
				Log.log(Level.WARN, "error installing <" + child.getTagName() + "> of " + extension, e); //$NON-NLS-1$ //$NON-NLS-2$
				// The first failure, wrapped, is thrown after all contributions were tried.
				if (failure == null) {
					failure = new InstrumentRegistryException("error installing " + extension, e); //$NON-NLS-1$
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Log a message about a contribution, naming the extension point, the instrument and the
	 * element.
	 */
	protected void log(ILogger logger, Level level, IExtension extension, IElement element, String message,
			Throwable t) {
		// Example: "unknown element (extension point 'p', instrument 'i', element 'x')".
		String text = message + " (extension point '" + extension.getPoint() + "', instrument '" //$NON-NLS-1$ //$NON-NLS-2$
				+ extension.getProvider().getId() + "', element '" + element.getName() + "')"; //$NON-NLS-1$ //$NON-NLS-2$
		if (t == null) {
			logger.log(level, text);
		} else {
			logger.log(level, text, t);
		}
	}

}
