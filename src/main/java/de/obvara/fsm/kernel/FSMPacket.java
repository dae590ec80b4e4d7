/*
 * Groups the file-found events of one directory and counts how many are still active, so the group
 * can be summarized and released once building is done. In packet mode (a marker file is present),
 * events stay in the list until cleanup, and markBuildDone adds the optional packet log file and
 * then the marker as the last events. Outside packet mode, addEvent blocks the adding thread while
 * MAX_ACTIVE events are pending, and removeEvent wakes it again at MIN_ACTIVE. Changes to the
 * list, size and buildDone happen under the lock object, and checkCleanup runs cleanup only when
 * buildDone is set and size is zero.
 */
package de.obvara.fsm.kernel;

import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogSwitcher;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keep track of a group of {@link FSMFileFoundEvent} descendants
 */
public class FSMPacket {

	/**
	 * Outside packet mode, addEvent blocks once size reaches this count after adding.
	 */
	private static int MAX_ACTIVE = 20;

	/**
	 * Blocked adders are woken only when size drops to this value or below, so with 20 and 10 a
	 * full backlog must halve before adding resumes.
	 */
	private static int MIN_ACTIVE = 10;

	/**
	 * Shared by all packets and incremented per construction, giving labels Packet-0, Packet-1 and
	 * so on.
	 */
	private static int Counter = 0;

	private final FSMListener listener;

	private final File markerFile;

	private final List<FSMFileFoundEvent> events = new ArrayList<FSMFileFoundEvent>();

	/**
	 * Active event count; in packet mode it can be lower than events.size() because removed events
	 * stay listed until cleanup.
	 */
	private int size = 0;

	/**
	 * Monitor for events, size and buildDone, and the object addEvent waits on.
	 */
	private final Object lock = new Object();

	private ILogger log = PACKAGE.Log;

	private final File inputDir;

	private final String relativePath;

	private boolean buildDone = false;

	private boolean terminated = false;

	private boolean failed = false;

	/**
	 * OFF means setLogLevel leaves the logger's level unchanged.
	 */
	private Level logLevel = Level.OFF;

	private IFileHandlerFactory fileHandlerFactory;

	private LogSwitcher switcher;

	private final String label;

	/**
	 * Set only when createLog emits a packet log; null otherwise, which makes markBuildDone skip
	 * the log event and isSystemFile match nothing.
	 */
	private File logFile;

	/**
	 * Both counters are updated outside the lock and are only reported in the cleanup summary.
	 */
	private int plainEvents = 0;

	private int systemEvents = 0;

	protected FSMPacket(FSMListener listener, File inputDir,
			String relativePath, File markerFile) {
		super();
		this.label = "Packet-" + Counter++; //$NON-NLS-1$
		this.listener = listener;
		this.inputDir = inputDir;
		this.markerFile = markerFile;
		this.relativePath = relativePath;
		// Runs after every field it reads (listener, inputDir, relativePath, markerFile) is
		// assigned.
		createLog();
		if (getLog().isLoggable(Level.INFO)) {
			getLog().log(
					Level.INFO,
					getLabel() + " created at \"" + relativePath + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	public void addEvent(FSMFileFoundEvent event) {
		// packet mode control event is always added
		synchronized (lock) {
			// The event is listed and counted before any wait, so a blocked event already counts
			// toward size.
			events.add(event);
			size++;
			if (!isPacketMode()) {
				// Example: with MAX_ACTIVE 20, the 20th add waits here until removals bring size
				// to 10 or below and notifyAll fires.
				while (size >= MAX_ACTIVE) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						// On interrupt the flag is restored and the method returns without
						// dispatching; the event stays listed and counted.
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
		if (event.isSystemEvent()) {
			systemEvents++;
		} else {
			plainEvents++;
		}
		getLog()
				.log(Level.INFO, getLabel() + " event added " + event); //$NON-NLS-1$
		// Packet-mode events, and all events of listeners that do not track changes, are executed
		// directly; otherwise they go to taskTrack.
		if (isPacketMode() || !getListener().isTrackChanges()) {
			getListener().taskExecute(event);
		} else {
			getListener().taskTrack(event);
		}
	}

	protected void attachLog() {
		if (getSwitcher() != null) {
			getSwitcher().attach();
		}
	}

	public void cancel() {
		synchronized (lock) {
			// In packet mode this also cancels events already removed, since they remain in the
			// list.
			for (ULSEvent event : events) {
				event.cancel(true);
			}
		}
		if (getLog().isLoggable(Level.INFO)) {
			getLog().log(Level.INFO, getLabel() + " cancelled"); //$NON-NLS-1$
		}
	}

	protected void checkCleanup() {
		synchronized (lock) {
			if (buildDone && size == 0) {
				cleanup();
			}
		}
	}

	protected void cleanup() {
		// Guard makes cleanup run at most once per packet.
		if (terminated) {
			return;
		}
		terminated = true;
		try {
			getLog().log(Level.DEBUG, getLabel() + " cleanup"); //$NON-NLS-1$
			if (isTerminateDeferred()) {
				/*
				 * If "deferred" cleanup is active, all packet events are
				 * terminated shortly before the cleanup happens.
				 */
				getLog().log(Level.DEBUG,
						getLabel() + " deferred event termination"); //$NON-NLS-1$
				// Each event runs its deferred termination before the summary is logged.
				for (FSMFileFoundEvent event : events) {
					event.terminateDeferred();
				}
			}
			getLog().log(Level.INFO, getLabel() + " *** summary ***"); //$NON-NLS-1$
			if (isFailed()) {
				getLog().log(Level.INFO, getLabel() + " failed"); //$NON-NLS-1$
			} else {
				getLog().log(Level.INFO, getLabel() + " success"); //$NON-NLS-1$
			}
			getLog().log(Level.INFO,
					getLabel() + " processed " + systemEvents + " system events"); //$NON-NLS-1$ //$NON-NLS-2$
			getLog().log(Level.INFO,
					getLabel() + " processed " + plainEvents + " plain events"); //$NON-NLS-1$ //$NON-NLS-2$
			// Each event is reported as cancelled, as done with failed or success, or as discarded
			// if neither cancelled nor done.
			for (FSMFileFoundEvent event : events) {
				StringBuilder sb = new StringBuilder();
				sb.append(getLabel());
				sb.append(" ");
				sb.append(event);
				sb.append(" ");
				if (event.isCancelled()) {
					sb.append(" cancelled");
				} else if (event.isDone()) {
					if (event.isFailed()) {
						sb.append(" failed");
					} else {
						sb.append(" success");
					}
				} else {
					sb.append(" discarded");
				}
				getLog().log(Level.INFO, sb.toString());
			}
			getListener().packetRemove(this);
		} finally {
			// Runs even if logging or packetRemove throws, so the list is emptied and the packet
			// log closed in every case.
			events.clear();
			destroyLog();
		}
	}

	public boolean containsFile(File file) {
		synchronized (lock) {
			for (FSMFileFoundEvent event : events) {
				if (event.containsFile(file)) {
					return true;
				}
			}
			return false;
		}
	}

	protected FSMFileFoundEvent createEvent(String relativePath, File master,
			List<File> secondaries) {
		return new FSMFileFoundEvent(getListener(), this, getInputDir(),
				relativePath, master, secondaries);
	}

	private void createLog() {
		String packetLogFileName = getListener().getPacketLogFileName();
		// A packet log exists only in packet mode and when the listener supplies a non-empty file
		// name.
		boolean doEmit = isPacketMode() && !StringTools.isEmpty(packetLogFileName);
		if (!doEmit) {
			return;
		}
		// The log file lives at inputDir/relativePath/packetLogFileName.
		File workDir = new File(getInputDir(), getRelativePath());
		File logFile = new File(workDir, packetLogFileName);
		setLogFile(logFile);
		fileHandlerFactory = (IFileHandlerFactory) Yalf.get().getFactory(
				IFileHandler.class);
		// One file with append enabled, so writing to an existing packet log adds to it.
		fileHandlerFactory.setCount(1);
		fileHandlerFactory.setAppend(true);
		String pattern = "[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t][%X] %msg%n%rEx"; //$NON-NLS-1$
		fileHandlerFactory.setPattern(pattern);
		switcher = new LogSwitcher();
		switcher.setHandlerFactory(fileHandlerFactory);
		// Must follow the switcher's creation, because initLog sets the file name only when a
		// switcher exists.
		initLog();
		getLog().addHandler(getSwitcher().getHandlerDetached());
	}

	protected void destroyLog() {
		if (getSwitcher() != null) {
			getSwitcher().close();
		}
	}

	protected void detachLog() {
		if (getSwitcher() != null) {
			getSwitcher().detach();
		}
	}

	public File getInputDir() {
		return inputDir;
	}

	protected String getLabel() {
		return label;
	}

	public FSMListener getListener() {
		return listener;
	}

	public ILogger getLog() {
		return log;
	}

	public File getLogFile() {
		return logFile;
	}

	public Level getLogLevel() {
		return logLevel;
	}

	public File getMarkerFile() {
		return markerFile;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public LogSwitcher getSwitcher() {
		return switcher;
	}

	protected void initLog() {
		if (getSwitcher() != null) {
			getSwitcher().close();
			// The factory's file name is set only after the switcher is closed.
			fileHandlerFactory.setFilename(getLogFile().getAbsolutePath());
		}
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isGlobalErrorHandling() {
		return getListener().isPacketGlobalErrorHandling();
	}

	protected boolean isPacketMode() {
		return getMarkerFile() != null;
	}

	public boolean isSystemFile(File file) {
		if (file.equals(getLogFile())) {
			return true;
		}
		return false;
	}

	public boolean isTerminated() {
		return terminated;
	}

	protected boolean isTerminateDeferred() {
		return isPacketMode() && isGlobalErrorHandling();
	}

	public void markBuildDone() {
		// The log file event is added before the marker event, so the marker is the last event
		// dispatched; in packet mode neither add blocks.
		if (getLogFile() != null) {
			FSMFileFoundEvent event = createEvent(getRelativePath(),
					getLogFile(), Collections.<File> emptyList());
			event.setLogEvent(true);
			addEvent(event);
		}
		if (getMarkerFile() != null) {
			FSMFileFoundEvent event = createEvent(getRelativePath(),
					getMarkerFile(), Collections.<File> emptyList());
			event.setMarkerEvent(true);
			addEvent(event);
		}
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, getLabel() + " build done"); //$NON-NLS-1$
		}
		// checkCleanup takes the same lock again, which works because Java monitors are reentrant.
		synchronized (lock) {
			buildDone = true;
			checkCleanup();
		}
	}

	public void removeEvent(FSMFileFoundEvent event) {
		boolean didRemove = false;
		synchronized (lock) {
			// In packet mode only the count drops, and no waiter is notified because packet-mode
			// adds never wait.
			if (isPacketMode()) {
				// we do NOT release the event from the internal list until the
				// packet is completed
				size--;
			} else {
				// Only a successful removal decrements, so removing an unknown or already removed
				// event leaves size and waiters untouched.
				if (events.remove(event)) {
					size--;
					didRemove = true;
				}
				if (didRemove && size <= MIN_ACTIVE) {
					lock.notifyAll();
				}
			}
		}
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(
					Level.DEBUG,
					getLabel() + " event remove " + event); //$NON-NLS-1$
		}
	}

	protected void setFailed(boolean failed) {
		// The failure is logged only on the transition from not failed to failed.
		boolean wasFailed = this.failed;
		this.failed = failed;
		if (!wasFailed && failed) {
			getLog().log(Level.INFO, getLabel() + " failed"); //$NON-NLS-1$
		}
	}

	protected void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
		if (logLevel != Level.OFF) {
			getLog().setLevel(getLogLevel());
		}
	}

	public int size() {
		synchronized (lock) {
			return size;
		}
	}

	protected void terminateDeferred(FSMFileFoundEvent event) {
		// A failed event marks the whole packet failed before it is removed from the count.
		if (event.isFailed()) {
			setFailed(true);
		}
		removeEvent(event);
	}

}
