/*
 * Call context bound to the shared generic API registered as "SharedLib" that also launches a
 * CommonStage container. During init preparation it picks the SWT display provider from the
 * configuration, and both the invocation and the threading strategy are built on that same generic
 * API. launch fills the container builder with this context's directories and either the given
 * command line or the configured init arguments. shutdown then tears down the launcher, the
 * threading strategy and the API, in that order.
 */
package com.rentatix.api.sharedlib.context;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPITools;
import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.jnicallin.JniCallinException;
import de.obvara.jnicallin.generic.GenericCallContext;
import de.obvara.jnicallin.generic.IInvocationStrategy;
import de.obvara.jnicallin.generic.IThreadingStrategy;
import de.obvara.jnicallin.generic.objectmodel.ObjectModelBasedInvocationStrategy;
import de.obvara.jnicallin.generic.objectmodel.ObjectModelBasedThreadingStrategy;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.context.IDisplayProvider;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.w3c.dom.Element;

public class GenericStageContext extends GenericCallContext {

	static public final String DEFAULT_OBJECTID = "SharedLib";

	static public final String INIT_ATTR_DISPLAY_PROVIDER = "displayProvider";

	private static ILogger Log = PACKAGE.Log;

	private final GenericAPI genericAPI;

	private final ContainerBuilder launcher;

	public GenericStageContext() {
		super();
		genericAPI = GenericAPITools.getGenericAPI(DEFAULT_OBJECTID);
		launcher = ContainerBuilder.create();
	}

	@Override
	protected void basicInitPrepare() throws JniCallinException {
		super.basicInitPrepare();
		// initParam DisplayProvider Parameter auswerten
		String displayProviderSpec = getConfigurationInitAttribute(
				getExecutionParameters(), INIT_ATTR_DISPLAY_PROVIDER);
		// With no displayProvider attribute configured, the display is set to embedded or spawned.
		if (displayProviderSpec == null) {
			DisplayProvider.setToEmbeddedOrSpawned();
		} else {
			IDisplayProvider displayProvider = null;
			// An empty attribute value skips object creation, so DisplayProvider.set receives
			// null; a non-empty value names an object built from the init configuration element.
			if (displayProviderSpec.length() != 0) {
				Element configElement = getConfigurationInit(getExecutionParameters());
				try {
					displayProvider = ElementTools.createObject(
							new ElementElementAdapter(configElement),
							INIT_ATTR_DISPLAY_PROVIDER,
							IDisplayProvider.class, this, Args.create());
				} catch (ObjectCreationException e) {
					// A creation failure surfaces as JniCallinException, so init preparation fails
					// with it.
					throw new JniCallinException(e);
				}
			}
			DisplayProvider.set(displayProvider);
		}
	}

	@Override
	protected IInvocationStrategy createDefaultInvocationStrategy() {
		return new ObjectModelBasedInvocationStrategy(getGenericAPI());
	}

	@Override
	protected IThreadingStrategy createDefaultThreadingStrategy() {
		return new ObjectModelBasedThreadingStrategy(getGenericAPI());
	}

	public GenericAPI getGenericAPI() {
		return genericAPI;
	}

	/**
	 * Returns the launcher's code: 0 means launched, -1 means the configured arguments could not
	 * be read, -1000 means launch threw before returning a code, and any other value comes from
	 * the launcher itself.
	 */
	public int launch(String cmdLine) {
		Log.log(Level.INFO, getLogPrefix() + " launching stage");
		launcher.setContainerClass(CommonStage.class);
		launcher.setBaseDir(getBaseDir());
		launcher.setWorkingDir(getWorkingDir());
		launcher.setTempDir(getTempDir());
		launcher.setProfileDir(getProfileDir());
		// A null command line falls back to the arguments of the configured init element;
		// otherwise the given string goes to the launcher as one command line.
		if (cmdLine == null) {
			try {
				launcher.setCommandlineArgs(getConfigurationInitArgs(getExecutionParameters()));
			} catch (JniCallinException e) {
				Log.log(Level.SEVERE, getLogPrefix() + " error getting arguments", e);
				return -1;
			}
		} else {
			launcher.setCommandLine(cmdLine);
		}
		// Sentinel kept when launch throws; the exception is swallowed, so callers see only the
		// code.
		int rc = -1000;
		try {
			rc = launcher.launch();
		} catch (Exception e) {
			// failure is reported through the return code
		}
		if (rc == 0) {
			Log.log(Level.INFO, getLogPrefix() + " stage launched");
		} else {
			Log.log(Level.SEVERE, getLogPrefix() + " stage launch failed with RC " + rc);
		}
		return rc;
	}

	public void shutdown() {
		launcher.shutdown();
		// Only the object-model threading strategy has a shutdown; a strategy of any other type is
		// not shut down here.
		if (getThreadingStrategy() instanceof ObjectModelBasedThreadingStrategy) {
			((ObjectModelBasedThreadingStrategy) getThreadingStrategy()).shutdown();
		}
		// The API is shut down last, after the launcher and the threading strategy that was built
		// on it.
		genericAPI.shutdown();
	}

}
