package de.obvara.service.uls.fsm;

import java.io.File;

import de.obvara.fsm.kernel.FSMListener;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.kernel.ULSListener;

/**
 * A service container fed by a hot folder: files found in the monitor directory are the
 * requests; results go to the output directory, failures to the error directory.
 */
public class FSMServiceContainer extends ULSServiceContainer {

	public FSMServiceContainer() {
		super();
	}

	@Override
	protected ULSListener createListener() throws ObjectCreationException {
		// Always a hot folder listener; the "class" attribute of the listener element is not used.
		return new FSMListener();
	}

	public File getErrorDir() {
		return getListener() == null ? null : getListener().getErrorDir();
	}

	@Override
	public FSMListener getListener() {
		// Assumes an FSMListener, as createListener makes; the directory getters return null until
		// a listener exists.
		return (FSMListener) super.getListener();
	}

	public File getMonitorDir() {
		return getListener() == null ? null : getListener().getMonitorDir();
	}

	public File getOutputDir() {
		return getListener() == null ? null : getListener().getOutputDir();
	}

	public File getTempDir() {
		return getListener() == null ? null : getListener().getTempDir();
	}
}
