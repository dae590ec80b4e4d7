/*
 * Call context for service calls. Before init, it sets the SWT display provider from the
 * configuration and supplies service-specific invocation and threading strategies. Through one
 * ContainerBuilder, it starts a CommonStage container and later shuts it down. launch sets the
 * context's base, working and temp directories on the builder, together with either the given
 * command line or the configured init arguments. It returns 0 on success, -1 when the arguments
 * cannot be read, -1000 when launching throws, or a nonzero code that the builder itself returns.
 */
package de.obvara.jnicallin.generic.service;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.jnicallin.JniCallinException;
import de.obvara.jnicallin.generic.GenericCallContext;
import de.obvara.jnicallin.generic.IInvocationStrategy;
import de.obvara.jnicallin.generic.IThreadingStrategy;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.context.IDisplayProvider;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.w3c.dom.Element;

public class ServiceCallContext extends GenericCallContext {

	private static ILogger Log = PACKAGE.Log;

	public static final String INIT_ATTR_DISPLAY_PROVIDER = "displayProvider"; //$NON-NLS-1$

	/**
	 * One builder per context, shared by launch and shutdown, so shutdown acts on whatever launch
	 * started.
	 */
	private final ContainerBuilder launcher = ContainerBuilder.create();

	@Override
	protected void basicInitPrepare() throws JniCallinException {
		super.basicInitPrepare();
		// There are three cases. An absent attribute keeps the embedded-or-spawned default. An
		// empty value installs a null provider. Any other value creates an IDisplayProvider from
		// the init element.
		String displayProvidername = getConfigurationInitAttribute(
				getExecutionParameters(), INIT_ATTR_DISPLAY_PROVIDER);
		if (displayProvidername == null) {
			// default is to switch between embedded and stand-alone mode
			DisplayProvider.setToEmbeddedOrSpawned();
		} else {
			IDisplayProvider displayProvider = null;
			if (displayProvidername.length() != 0) {
				Element init = getConfigurationInit(getExecutionParameters());
				try {
					displayProvider = (IDisplayProvider) ElementTools
							.createObject(new ElementElementAdapter(init),
									INIT_ATTR_DISPLAY_PROVIDER,
									IDisplayProvider.class, this, Args.create());
				} catch (ObjectCreationException e) {
					// A creation failure aborts the preparation step as a JniCallinException.
					throw new JniCallinException(e);
				}
			}
			// When the attribute is an empty string, displayProvider is still null here, and null
			// is what gets installed.
			DisplayProvider.set(displayProvider);
		}
	}

	protected IInvocationStrategy createDefaultInvocationStrategy() {
		// The strategy gets this context so it can use the context's log prefix when logging
		// invocation failures.
		return new ServiceInvocationStrategy(this);
	}

	protected IThreadingStrategy createDefaultThreadingStrategy() {
		return new ServiceThreadingStrategy();
	}

	@Override
	protected String getLogPrefix() {
		return super.getLogPrefix();
	}

	public int launch(String commandLine) {
		Log.log(Level.INFO, getLogPrefix() + " launching call context"); //$NON-NLS-1$

		int rc = 0;
		launcher.setContainerClass(CommonStage.class);
		launcher.setBaseDir(getBaseDir());
		launcher.setWorkingDir(getWorkingDir());
		launcher.setTempDir(getTempDir());
		if (commandLine == null) {
			try {
				// With no explicit command line, the arguments come from the configuration's init
				// arguments.
				launcher.setCommandlineArgs(getConfigurationInitArgs(getExecutionParameters()));
			} catch (JniCallinException e) {
				Log.log(Level.SEVERE, getLogPrefix()
						+ " error getting arguments", e); //$NON-NLS-1$
				// Returns -1 without calling the builder when the configured arguments cannot be
				// read.
				return -1;
			}
		} else {
			launcher.setCommandLine(commandLine);
		}
		try {
			rc = launcher.launch();
		} catch (Exception e) {
			// Any exception from the builder is reported as -1000, which keeps it apart from the
			// -1 for an argument failure.
			rc = -1 * 1000;
		}
		if (rc == 0) {
			Log.log(Level.INFO, getLogPrefix() + " stage launched"); //$NON-NLS-1$
		} else {
			Log.log(Level.SEVERE, getLogPrefix()
					+ " stage launch failed with RC " + rc); //$NON-NLS-1$
		}
		return rc;
	}

	public void shutdown() {
		launcher.shutdown();
	}

}
