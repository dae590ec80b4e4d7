package de.obvara.uls.polling;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;

/**
 * A Listener that periodically checks for matching "input".
 * <p>
 * The {@link #basicMonitor()} method must be implemented in order to
 * provide a set of inputs that will be monitored.
 * <p>
 * The listener needs input in order to be triggered. Depending on the
 * implementation the listener will continuously monitor an existing data
 * storage (like a file system directory or an e-mail inbox) in order to
 * discover input data.
 */
abstract public class ULSPollingListener extends ULSListener {

	/**
	 * Executor for the periodic cleanup of the temp directory
	 */
	private static ScheduledExecutorService cleanupDaemon = Executors
			.newSingleThreadScheduledExecutor(ThreadTools
					.newThreadFactoryDaemon("FSM listener temp cleanup thread"));

	private static ILogger Log = PACKAGE.Log;

	private int monitorDelay;

	private List<ULSEvent> active = new ArrayList<>();

	private Thread monitorThread;

	private int testDelay;

	private boolean reprocessOnStart;

	/**
	 * The default output dir for all tasks
	 */
	private File outputDir;

	/**
	 * The default temp dir for all tasks
	 */
	private File tempDir;

	/**
	 * The default error dir for all tasks
	 */
	private File errorDir;

	private String errorFileName;

	private String outputFileName;

	private int deleteAfter;

	private boolean deleteImmediately;

	/**
	 * Executor for change tracking, created on start and shut down on stop
	 */
	private ScheduledExecutorService changeTracker;

	public ULSPollingListener() {
		super();
		if ("temp" == null) {
			tempDir = null;
		} else {
			tempDir = new File("temp");
		}
		if (CPropertyNames.DEFAULT_OUTPUTDIR == null) {
			outputDir = null;
		} else {
			outputDir = new File(CPropertyNames.DEFAULT_OUTPUTDIR);
		}
		if (CPropertyNames.DEFAULT_ERRORDIR == null) {
			errorDir = null;
		} else {
			errorDir = new File(CPropertyNames.DEFAULT_ERRORDIR);
		}
	}

	protected void activeCancel() {
		synchronized (lock) {
			// Each active event is cancelled with false, so the cancel call gets no permission to
			// interrupt work already running.
			for (ULSPollingEvent event : (List<ULSPollingEvent>) ((List) active)) {
				event.cancel(false);
			}
		}
	}

	/**
	 * Clear the current active input.
	 */
	protected void activeClear() {
		synchronized (lock) {
			active.clear();
		}
	}

	protected boolean activeContains(ULSPollingEvent event) {
		synchronized (lock) {
			for (ULSPollingEvent activeEvent : (List<ULSPollingEvent>) ((List) active)) {
				if (activeEvent.equalsInput(event)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Add an input location to the set of monitored locations.
	 * 
	 * @param input
	 */
	protected void activeInsert(ULSPollingEvent input) {
		synchronized (lock) {
			active.add(input);
		}
	}

	/**
	 * Remove an input location from the set of monitored locations.
	 * 
	 * @param input
	 */
	protected void activeRemove(ULSEvent input) {
		synchronized (lock) {
			active.remove(input);
		}
	}

	/**
	 * Provide the inputs to be examined in the {@link #doMonitor()} method.
	 * 
	 * @return
	 */
	protected abstract Collection<ULSPollingEvent> basicMonitor();

	/**
	 * To be overridden by special implementations
	 */
	protected void basicReprocessOnStart() {
	}

	@Override
	protected void basicStart() {
		// Cleanup runs at once and then every 10 minutes (10 * 60000 ms). Only a positive
		// deleteAfter with a temp dir enables it. The executor is static and is never cancelled
		// here, so each start schedules one more cleanup task.
		if ((getDeleteAfter() > 0) && (getTempDir() != null)) {
			cleanupDaemon.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					doClearTemp();
				}
			}, 0, 10 * 60000, TimeUnit.MILLISECONDS);
		}
		super.basicStart();
		// Clearing the active list on start lets inputs left from a previous run be picked up
		// again.
		activeClear();

		changeTracker = Executors.newSingleThreadScheduledExecutor(ThreadTools
				.newThreadFactoryDaemon("FSM change tracker"));

		// The thread is created only if none exists, so calling start twice does not spawn a
		// second monitor loop.
		if (getMonitorThread() == null) {
			ULSListenerTask task = new ULSListenerTask();
			setMonitorThread(new Thread(task, getLabel()));
			getMonitorThread().start();
		}
		Log.log(
			Level.INFO,
			getLabel() + " active at " + getMonitorLabel(),
			new Object[] {});

		doReprocessOnStart();
	}

	@Override
	protected void basicStop() {
		// Nulling the field after the interrupt also ends the loop in ULSListenerTask, which
		// returns when it sees no monitor thread, even if the interrupt arrives outside a sleep.
		if (getMonitorThread() != null) {
			getMonitorThread().interrupt();
		}
		setMonitorThread(null);

		if (changeTracker != null) {
			// shutdownNow drops pending change checks, so events still being tracked are never
			// executed after stop.
			changeTracker.shutdownNow();
			changeTracker = null;
		}

		super.basicStop();
		// Active events are cancelled but stay in the list until the next start clears it.
		activeCancel();
	}

	@Override
	public void configure(IElement configuration)
			throws ConfigurationException {
		super.configure(configuration);

		// MonitorDelay is in seconds. Temp files are deleted after DeleteAfter hours, and the
		// default of 0 turns cleanup off.
		setMonitorDelay(ElementTools.getPathInt(configuration, "MonitorDelay", 10));
		setTestDelay(ElementTools.getPathInt(configuration, "TestDelay", 1));
		setReprocessOnStart(ElementTools.getPathBoolean(
			configuration,
			"ReprocessOnStart",
			true));
		setDeleteAfter(ElementTools.getPathInt(configuration, "DeleteAfter", 0));
		setDeleteImmediately(ElementTools.getPathBoolean(
			configuration,
			"DeleteImmediately",
			false));

		setErrorFileName(ElementTools.getPathString(
			configuration,
			"ErrorFilename",
			"${event.RELATIVEPATH}${system.time:?collision}${\".\":?collision}${event.INPUTFILENAME}"));
		setOutputFileName(ElementTools.getPathString(
			configuration,
			"OutputFilename",
			"${event.RELATIVEPATH}${system.time:?collision}${\".\":?collision}${event.INPUTFILENAME}"));

		configureDirectories();
	}

	protected void configureDirectories() {
		IElement configuration = getElement();

		// An empty TempDir disables the temp dir and with it the periodic cleanup. Relative paths
		// resolve against the working dir.
		String tempPath = ElementTools.getPathString(configuration, "TempDir", "temp");
		if (StringTools.isEmpty(tempPath)) {
			tempDir = null;
		} else {
			tempDir = FileTools.resolvePath(getWorkingDir(), tempPath);
		}

		String outputPath = ElementTools.getPathString(
			configuration,
			"OutputDir",
			CPropertyNames.DEFAULT_OUTPUTDIR);
		if (StringTools.isEmpty(outputPath)) {
			outputDir = null;
		} else {
			outputDir = FileTools.resolvePath(getWorkingDir(), outputPath);
		}

		String errorPath = ElementTools.getPathString(configuration, "ErrorDir", CPropertyNames.DEFAULT_ERRORDIR);
		if (StringTools.isEmpty(errorPath)) {
			errorDir = null;
		} else {
			errorDir = FileTools.resolvePath(getWorkingDir(), errorPath);
		}

		// check if temp/output/error dirs do exist
		if (getTempDir() != null) {
			try {
				// A missing or unusable directory is only logged as a warning, and the field keeps
				// its value.
				FileTools.checkDirectory(getTempDir(), true, true, true);
			} catch (IOException e) {
				Log.log(
					Level.WARN,
					"temp directory " + getTempDir().getAbsolutePath() + " not available",
					new Object[] {});
			}
		}
		if (getOutputDir() != null) {
			try {
				FileTools.checkDirectory(getOutputDir(), true, true, true);
			} catch (IOException e) {
				Log.log(
					Level.WARN,
					"output directory " + getOutputDir().getAbsolutePath() + " not available",
					new Object[] {});
			}
		}
		if (getErrorDir() != null) {
			try {
				FileTools.checkDirectory(getErrorDir(), true, true, true);
			} catch (IOException e) {
				Log.log(
					Level.WARN,
					"error directory " + getErrorDir().getAbsolutePath() + " not available",
					new Object[] {});
			}
		}

	}

	protected void doClearTemp() {
		if (getTempDir() == null) {
			return;
		}
		try {
			Log.log(
				Level.INFO,
				getLabel() + " cleaning temp directory " + getTempDir(),
				new Object[] {});
			// deleteAfter is in hours. For example, 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
			// The 60L forces long arithmetic, so large hour values cannot overflow int.
			long timestamp = getDeleteAfter() * 60L * 60 * 1000;
			FileTools.deleteAfter(getTempDir(), timestamp, true);
		} catch (Exception e) {
			Log.log(
				Level.WARN,
				getLabel() + " cleaning temp directory '" + getTempDir() + "' failed (" + e.getMessage() + ")",
				new Object[] {});
		}
	}

	/**
	 * Each poll passes every discovered event through change tracking exactly once while it stays
	 * in the active list. Events already in work are skipped, and the loop goes on with the events
	 * after them.
	 */
	protected void doMonitor() throws InterruptedException {
		Collection<ULSPollingEvent> events = basicMonitor();

		for (final ULSPollingEvent event : events) {
			event.setDeleteImmediately(isDeleteImmediately());
			event.setServerName(getServerName());
			// The containment check and the insert hold the lock together, so no other thread can
			// add the same input between the check and the insert.
			synchronized (lock) {
				if (!activeContains(event)) {
					trackChange(event);
					activeInsert(event);
				} else {
					if (Log.isLoggable(Level.DEBUG)) {
						Log.log(
							Level.DEBUG,
							getLabel() + " file " + event.getFileName() + " already in work",
							new Object[] {});
					}
					continue;
				}
			}
		}
	}

	protected void doReprocessOnStart() {
		if (isReprocessOnStart()) {
			basicReprocessOnStart();
		}
	}

	public int getDeleteAfter() {
		return deleteAfter;
	}

	public File getErrorDir() {
		return errorDir;
	}

	public String getErrorFileName() {
		return errorFileName;
	}

	public int getMonitorDelay() {
		return monitorDelay;
	}

	abstract protected String getMonitorLabel();

	protected Thread getMonitorThread() {
		synchronized (lock) {
			return monitorThread;
		}
	}

	public File getOutputDir() {
		return outputDir;
	}

	/**
	 * Get the pattern to create the output file
	 * 
	 * @return File name template
	 * 
	 * @see #setOutputFileName(String)
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	public File getTempDir() {
		return tempDir;
	}

	public int getTestDelay() {
		return testDelay;
	}

	protected File getWorkingDir() {
		// The handler's working dir wins when the handler offers one; otherwise the global file
		// environment supplies it.
		if (getHandler() instanceof IFileEnvironment) {
			return ((IFileEnvironment) getHandler()).getWorkingDir();
		}
		return FileEnvironment.get().getWorkingDir();
	}

	@Override
	public void halt() throws ServletException {
		super.halt();
		if (getMonitorThread() != null) {
			getMonitorThread().interrupt();
		}
		setMonitorThread(null);
	}

	public boolean isDeleteImmediately() {
		return deleteImmediately;
	}

	public boolean isReprocessOnStart() {
		return reprocessOnStart;
	}

	@Override
	public void release() throws ServletException {
		super.release();
		// This mirrors basicStart and restarts the monitor loop that halt stopped.
		if (getMonitorThread() == null) {
			ULSListenerTask task = new ULSListenerTask();
			setMonitorThread(new Thread(task, getLabel()));
			getMonitorThread().start();
		}
	}

	public void setDeleteAfter(int deleteAfter) {
		this.deleteAfter = deleteAfter;
	}

	public void setDeleteImmediately(boolean deleteImmediately) {
		this.deleteImmediately = deleteImmediately;
	}

	public void setErrorFileName(String errorFileName) {
		this.errorFileName = errorFileName;
	}

	public void setMonitorDelay(int monitorDelay) {
		this.monitorDelay = monitorDelay;
	}

	protected void setMonitorThread(Thread monitorThread) {
		synchronized (lock) {
			this.monitorThread = monitorThread;
		}
	}

	/**
	 * Set the pattern to create the output file
	 * 
	 * @param outputFileName
	 *            File name template
	 * @see #getOutputFileName()
	 */
	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public void setReprocessOnStart(boolean reprocessOnStart) {
		this.reprocessOnStart = reprocessOnStart;
	}

	public void setTempDir(File tempDir) {
		this.tempDir = tempDir;
	}

	public void setTestDelay(int testDelay) {
		this.testDelay = testDelay;
	}

	@Override
	protected void taskExecuteFailed(ULSEvent event) {
		// Removing the event lets a later poll find the same input again and retry it.
		activeRemove(event);

		super.taskExecuteFailed(event);
	}

	@Override
	protected boolean taskRetry(ULSEvent event) {
		// A retry executes the event at once and always reports success.
		taskExecute(event);
		return true;
	}

	/**
	 * Start an asynchronous tracking for changes in an input location.
	 * <p>
	 * This prevents triggering tasks while an input source is just being filled
	 * or updated.
	 * 
	 * @param event
	 */
	protected void trackChange(final ULSPollingEvent event) {
		synchronized (lock) {
			// The executor is null before start and after stop, so tracking requested outside a
			// running listener is silently dropped.
			if (changeTracker == null) {
				return;
			}
			// The event is checked again every 100 ms. It is handed to taskExecute only when a
			// check finds it unchanged and available; until then it keeps rescheduling itself.
			changeTracker.schedule(new Runnable() {
				@Override
				public void run() {
					if (event.isChanged() || !event.isAvailable()) {
						if (Log.isLoggable(Level.TRACE)) {
							Log.log(
								Level.TRACE,
								getLabel() + " reschedule change tracking file " + event.getFileName(),
								new Object[] {});
						}
						trackChange(event);
					} else {
						if (Log.isLoggable(Level.DEBUG)) {
							Log.log(
								Level.DEBUG,
								getLabel() + " execute file " + event.getInputLabel(),
								new Object[] {});
						}
						taskExecute(event);
					}
				}
			}, 100, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	protected void updateFromContainer() {
		super.updateFromContainer();
		configureDirectories();
	}

	protected class ULSListenerTask implements Runnable {

		public ULSListenerTask() {
			super();
		}

		@Override
		public void run() {
			// Only InterruptedException or a cleared monitor thread ends the loop. Other
			// exceptions and OutOfMemoryError are logged and polling goes on.
			while (true) {
				if (getMonitorThread() == null) {
					return;
				}
				try {
					doMonitor();
					// monitorDelay is in seconds and defaults to 10, so the default sleep is
					// 10,000 ms.
					Thread.sleep(getMonitorDelay() * 1000);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					Log.log(Level.SEVERE, "error in FSMListener.run", new Object[] { e });
				} catch (OutOfMemoryError e) {
					Log.log(Level.SEVERE, "out of memory in FSMListener.run", new Object[] { e });
				}
			}
		}
	}

}
