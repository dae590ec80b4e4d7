package com.rentatix.claptz.stage.main;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.api.launcher.IContainer;
import com.rentatix.claptz.stage.swt.StageUI;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.claptz.extension.runtime.FactoryExtensions;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The stage container: reads the instruments, registers the factories and installs the beans they
 * declare (extension points de.obvara.claptz.factories and de.obvara.claptz.beans), starts the
 * container components, processes the command line and, on a display, opens the application
 * window with the documents named on the command line.
 * <p>
 * Roles of bean components: {@value #ROLE_CONTAINER_INITIALIZE} (functors performed once the beans
 * are installed, headless too), {@value #ROLE_CONTAINER_LIFECYCLE} (started after the beans are
 * installed, stopped at shutdown), {@value #ROLE_APPLICATION_LIFECYCLE} (started when the window
 * opens), {@value #ROLE_APPLICATION_WELCOME} (performed once the window is open).
 * <p>
 * <code>java -cp ... com.rentatix.claptz.stage.main.CommonStage [document...] [option...]</code>
 */
public class CommonStage extends Stage implements IContainer {

	private static final ILogger Log = PACKAGE.Log;

	public static final String ROLE_APPLICATION_LIFECYCLE = "application.lifecycle"; //$NON-NLS-1$

	public static final String ROLE_APPLICATION_WELCOME = "application.welcome"; //$NON-NLS-1$

	public static final String ROLE_CONTAINER_INITIALIZE = "container.initialize"; //$NON-NLS-1$

	public static final String ROLE_CONTAINER_LIFECYCLE = "container.lifecycle"; //$NON-NLS-1$

	/**
	 * Start the stage: windowed when a display is there, headless otherwise (or with
	 * <code>-Djava.awt.headless=true</code>); <code>-Dstage.resident=true</code> keeps a headless
	 * stage running until it is killed; <code>-Dstage.define=name,...</code> defines descriptor
	 * preprocessor names (e.g. "database").
	 */
	public static void main(String[] args) {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setCommandlineArgs(args);
		// Boolean.getBoolean is true only when the system property is "true", ignoring case.
		builder.setResident(Boolean.getBoolean("stage.resident")); //$NON-NLS-1$
		builder.ppDefine(System.getProperty("stage.define")); //$NON-NLS-1$
		int rc;
		try {
			rc = builder.launch();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "stage launch failed", e); //$NON-NLS-1$
			// A failed launch still shuts down below and exits with this code.
			rc = -1000;
		}
		// Shutdown runs before System.exit, so components are stopped and the globals are
		// restored.
		builder.shutdown();
		System.exit(rc);
	}

	private BeanContainer beans;

	private FileEnvironment fileEnvironment;

	private FileEnvironment previousFileEnvironment;

	private InstrumentRegistry registry;

	private final CountDownLatch stopped = new CountDownLatch(1);

	private StageUI ui;

	public CommonStage() {
		super();
	}

	protected File dir(File value, File defaultDir) {
		// A value from the builder wins over the previous environment, and the result is always
		// absolute.
		return (value != null ? value : defaultDir).getAbsoluteFile();
	}

	@Override
	public int launch(ContainerBuilder builder) throws Exception {
		setHeadless(builder.isHeadless());
		// Kept so that shutdown can put back the environment that was active before.
		previousFileEnvironment = FileEnvironment.get();
		setBaseDir(dir(builder.getBaseDir(), previousFileEnvironment.getBaseDir()));
		setWorkingDir(dir(builder.getWorkingDir(), previousFileEnvironment.getWorkingDir()));
		setTempDir(dir(builder.getTempDir(), previousFileEnvironment.getTempDir()));
		setProfileDir(dir(builder.getProfileDir(), previousFileEnvironment.getProfileDir()));
		fileEnvironment = new StandardFileEnvironment(getBaseDir(), getProfileDir(), getTempDir(), getWorkingDir());
		FileEnvironment.set(fileEnvironment);
		// The stage, file environment and registry are made global before anything is loaded, so
		// loaded code can reach them.
		Stage.set(this);
		Log.log(Level.INFO, "stage launching {} (base dir '{}', profile '{}')", //$NON-NLS-1$
				isHeadless() ? "headless" : "windowed", getBaseDir(), getProfileDir()); //$NON-NLS-1$ //$NON-NLS-2$

		ClassLoader classLoader = getClass().getClassLoader();
		registry = new InstrumentRegistry();
		registry.setBaseDir(getBaseDir());
		registry.setStrictLoading(builder.isInstrumentStrictLoading());
		for (String name : builder.getDefines()) {
			registry.define(name);
		}
		if (isHeadless()) {
			// "headless" is defined next to the builder's names, so descriptors can tell that no
			// window will open.
			registry.define("headless"); //$NON-NLS-1$
		}
		InstrumentRegistry.set(registry);
		List<File> searchPath = new ArrayList<>();
		// The local instruments directory, if it exists, comes before the builder's search path.
		File local = new File(getBaseDir(), "instruments"); //$NON-NLS-1$
		if (local.isDirectory()) {
			searchPath.add(local);
		}
		for (String path : builder.getInstrumentSearchPath()) {
			searchPath.add(new File(path));
		}
		registry.load(classLoader, searchPath);
		File configuration = builder.getConfigurationFile();
		// The configuration file loads after the search path, resolved against its own directory.
		if (configuration != null && configuration.isFile()) {
			try (InputStream in = new FileInputStream(configuration)) {
				registry.loadInstrument(in, configuration.getPath(), configuration.getAbsoluteFile().getParentFile(),
						classLoader);
			}
		}
		BeanExtensions.setProfileDir(getProfileDir(), registry, classLoader);
		Log.log(Level.INFO, "{} instruments loaded", registry.getInstruments().size()); //$NON-NLS-1$

		try {
			FactoryExtensions.installFactories(registry);
		} catch (InstrumentRegistryException e) {
			// Only the first failure is logged; the launch goes on with the factories that were
			// registered.
			Log.log(Level.WARN, "not all factories registered, first failure: " + e.getMessage()); //$NON-NLS-1$
		}
		beans = new BeanContainer();
		// Made global before the beans are installed, so BeanContainer.get() finds it.
		// StageCommandline.process relies on this.
		BeanContainer.set(beans);
		try {
			BeanExtensions.installBeans(registry);
		} catch (InstrumentRegistryException e) {
			// beans that could not be created are logged; the others run
			Log.log(Level.WARN, "not all beans installed, first failure: " + e.getMessage()); //$NON-NLS-1$
		}
		Log.log(Level.INFO, "{} beans installed", beans.getBeanIds().size()); //$NON-NLS-1$
		// Initializers run before lifecycle components start. Both run before the command line, so
		// option processors declared as beans are already there.
		run(ROLE_CONTAINER_INITIALIZE, true);
		run(ROLE_CONTAINER_LIFECYCLE, false);

		StageCommandline commandline = new StageCommandline(builder.getCommandlineArgs());
		int rc = commandline.process();

		if (isHeadless()) {
			for (String document : commandline.getDocuments()) {
				Log.log(Level.INFO, "headless, document '{}' not shown", document); //$NON-NLS-1$
			}
			// Only a blocking, resident headless launch waits; shutdown() releases the wait.
			if (builder.isBlocking() && builder.isResident()) {
				stopped.await();
			}
			return rc;
		}
		ui = new StageUI(this);
		// The window opens after the command line is processed, and the command line's code is
		// returned.
		ui.open(commandline.getDocuments(), builder.isBlocking());
		return rc;
	}

	/**
	 * Start (or perform, for the welcome role) the components of <code>role</code>; failures are
	 * logged.
	 */
	public void run(String role, boolean perform) {
		try {
			if (perform) {
				beans.perform(role);
			} else {
				beans.start(role);
			}
		} catch (InvocationTargetException e) {
			Log.log(Level.WARN, "component of role '" + role + "' failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void shutdown() {
		// Stopping runs in reverse order of starting: window, application components, then
		// container components.
		if (ui != null) {
			ui.close();
			ui = null;
		}
		if (beans != null) {
			try {
				beans.stop(ROLE_APPLICATION_LIFECYCLE);
				beans.stop(ROLE_CONTAINER_LIFECYCLE);
			} catch (InvocationTargetException e) {
				Log.log(Level.WARN, "stopping components failed", e.getCause()); //$NON-NLS-1$
			}
			beans.shutdown();
			// The globals are cleared only while they still belong to this stage.
			if (BeanContainer.get() == beans) {
				BeanContainer.set(null);
			}
			beans = null;
		}
		if (Stage.get() == this) {
			Stage.set(null);
		}
		if (FileEnvironment.get() == fileEnvironment) {
			FileEnvironment.set(previousFileEnvironment);
		}
		// Releases a headless resident launch waiting in launch().
		stopped.countDown();
		Log.log(Level.INFO, "stage shut down"); //$NON-NLS-1$
	}

}
