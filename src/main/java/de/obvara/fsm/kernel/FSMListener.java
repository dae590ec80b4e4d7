/*
 * Polls a monitored directory on a fixed delay, turns matching files (with their attachments) into
 * events grouped in packets, and runs, retries and change-checks those events on a second
 * single-thread scheduler. A scan flows from PollingTask through doMonitor, doMonitorDirectory and
 * doMonitorFile into doHandleFile, which adds accepted files to a packet. The packet list is
 * shared state guarded by the inherited lock, and scans are serialized on lockMonitor. basicStart
 * must check directories before the super start, and start the schedulers before cleanup. The
 * directory setters resolve names against the working directory, so updateFromContainer resolves
 * them again once the container is known.
 */
package de.obvara.fsm.kernel;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;

/**
 * Settings are plain fields read by configure and written by serialize under the same attribute
 * names, with one extra alias (MonitorMarker) accepted only on input.
 */
public class FSMListener extends ULSListener {
	/**
	 * The Logger
	 */
	private static ILogger Log = PACKAGE.Log;

	/**
	 * Extension list handed to FileAttachmentTools both to skip attachment files as inputs and to
	 * collect them for the main file.
	 */
	private String attachmentExtension;

	/**
	 * Age in hours after which temp files are removed; zero or less disables the periodic cleanup
	 * in basicStartCleanup.
	 */
	private int deleteAfter;

	/**
	 * A fresh random UUID per start, reset to null by basicStop.
	 */
	private String sessionId;

	private String packetLogFileName;

	private boolean discardInput = false;

	private boolean deleteImmediately;

	/**
	 * Regular expression matched against the whole file name; an empty value switches packet mode
	 * off.
	 */
	private String packetMarker;

	private boolean packetGlobalErrorHandling = false;

	/**
	 * Path of an empty file written by createOutputMarker; a relative path resolves against the
	 * process working directory, not against getWorkingDir.
	 */
	private String outputMarker;

	private String destinationEncoding;

	/**
	 * Resolved form of errorDirName; both are null together when no error directory is configured.
	 */
	private File errorDir;

	private String errorDirName;

	private String errorFileName;

	private String errorFileNameCollision;

	/**
	 * Seconds between the end of one scan and the start of the next, as used with
	 * scheduleWithFixedDelay.
	 */
	private int monitorDelay;

	private File monitorDir;

	private boolean keepLastModified = false;

	private String monitorDirName;

	private String monitorExtension;

	private String monitorPattern;

	/**
	 * Files matching this list are never monitored inputs; the default keeps the lock file written
	 * into the directory out of processing.
	 */
	private String monitorExcludePattern = "directory.lock";

	/**
	 * Held from basicStartDirectories until basicStop, and only when lockMonitorDir is set.
	 */
	private FileTools.Lock monitorDirLock;

	private boolean lockMonitorDir;

	/**
	 * Transparent extension and pattern apply only when transparentFiles is true and a file failed
	 * the monitor rules.
	 */
	private String transparentExtension;

	private String transparentPattern;

	private boolean transparentFiles = false;

	private File outputDir;

	private String outputDirName;

	private String outputFileName;

	private String outputFileNameCollision;

	/**
	 * Takes effect only together with deleteImmediately and a temp directory; see
	 * doReprocessOnStart.
	 */
	private boolean reprocessOnStart;

	private String responseFileName;

	private String responseFileNameCollision;

	/**
	 * Milliseconds to wait before a failed event runs again in taskRetry.
	 */
	private int retryDelay;

	private boolean scanSubDir;

	/**
	 * Runs retries, change tracking and temp cleanup; null while stopped, which taskRetry and
	 * taskTrackChecked treat as "not running".
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Runs PollingTask alone, so a slow scan never delays retries or tracking on the other
	 * scheduler.
	 */
	private ScheduledExecutorService schedulerPolling;

	private String sourceEncoding;

	private File tempDir;

	private String tempDirName;

	/**
	 * Milliseconds between two change checks of an event in taskTrackChecked.
	 */
	private int testDelay;

	/**
	 * Every live packet, including the root packet; all access goes through the inherited lock.
	 */
	private List<FSMPacket> packets = new ArrayList<FSMPacket>();

	/**
	 * Collects all files when packet mode is off; null in packet mode, where each directory with a
	 * marker gets its own packet.
	 */
	private FSMPacket rootPacket;

	private boolean deleteSubdirectories = false;

	/**
	 * Separate from the inherited lock so a long scan does not block packet bookkeeping or
	 * scheduling.
	 */
	private Object lockMonitor = new Object();

	private boolean trackChanges = true;

	/**
	 * Defaults go through the setters so the directory Files are resolved at once; the collision
	 * templates add a unique time before the extension to avoid overwriting an existing file.
	 */
	public FSMListener() {
		super();
		setMonitorDir("input");
		setTempDir(CPropertyNames.DEFAULT_TEMPDIR);
		setOutputDir(CPropertyNames.DEFAULT_OUTPUTDIR);
		setErrorDir(CPropertyNames.DEFAULT_ERRORDIR);
		setMonitorExtension(CPropertyNames.DEFAULT_MONITOREXTENSION);
		setMonitorDelay(10);
		setMonitorPattern(CPropertyNames.DEFAULT_MONITORPATTERN);
		setPacketMarker(CPropertyNames.DEFAULT_PACKETMARKER);
		setAttachmentExtension(CPropertyNames.DEFAULT_ATTACHMENTEXTENSION);
		setTestDelay(100);
		setRetryDelay(5000);
		setKeepLastModified(false);
		setScanSubDir(false);
		setReprocessOnStart(true);
		setDeleteAfter(0);
		setDeleteImmediately(false);
		setDeleteSubdirectories(false);
		setErrorFileName("${event.params.RELATIVEPATH}${file.name}");
		setErrorFileNameCollision("${event.params.RELATIVEPATH}${file.basename}.${system.uniquetime:d}.${file.extension}");
		setOutputMarker(CPropertyNames.DEFAULT_OUTPUTMARKER);
		setOutputFileName("${event.params.RELATIVEPATH}${file.name}");
		setOutputFileNameCollision("${event.params.RELATIVEPATH}${file.basename}.${system.uniquetime:d}.${file.extension}");
		setResponseFileName(CPropertyNames.DEFAULT_RESPONSEFILENAME);
		setResponseFileNameCollision(CPropertyNames.DEFAULT_RESPONSEFILENAMECOLLISION);
	}

	protected boolean acceptExtension(String fileName, String extensionList) {
		// An empty list accepts every name; the caller passes a lowercased name, and the list is
		// lowercased here, so matching ignores case.
		if (StringTools.isEmpty(extensionList)) {
			return true;
		}
		// Each ';'-separated term is a suffix, so ".xml; .csv" accepts "a.csv" because the trimmed
		// term ".csv" ends the name.
		String[] extensionTerms = extensionList.toLowerCase().split(";");
		for (int cx = 0; cx < extensionTerms.length; cx++) {
			String extension = extensionTerms[cx].trim();
			if (fileName.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	protected boolean acceptPattern(String fileName, String patternList,
			boolean defaultTo) {
		// An empty list returns defaultTo, so an include list defaults to accept (true) and an
		// exclude list to reject (false).
		if (StringTools.isEmpty(patternList)) {
			return defaultTo;
		}
		// Terms are wildcard masks tried in order; "*.xml;order*" accepts "order1.txt" through the
		// second term.
		String[] pattern = patternList.toLowerCase().split(";");
		for (int cx = 0; cx < pattern.length; cx++) {
			String pat = pattern[cx].trim();
			WildcardMatch mask = new WildcardMatch();
			if (mask.match(pat, fileName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void basicStart() {
		// Directories are checked and the monitor directory locked before the super start, so a
		// locked directory aborts with an exception before anything else starts.
		basicStartDirectories();
		super.basicStart();
		setSessionId(createSessionId());
		// Only non-packet mode needs a root packet; in packet mode doMonitorDirectory creates
		// packets as marker files appear.
		rootPacket = isPacketMode() ? null : packetCreate(getMonitorDir(),
				"", null);
		basicStartScheduler();
		Log.log(Level.INFO, getLabel() + " active at "
				+ getMonitorDir().getPath());
		// Must follow basicStartScheduler because the cleanup task is placed on scheduler.
		basicStartCleanup();
	}

	protected void basicStartCleanup() {
		// Runs at once and then every 10 minutes (10 * 60 * 1000 = 600,000 ms) for as long as the
		// scheduler lives.
		if (getDeleteAfter() > 0 && getTempDir() != null) {
			scheduler.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					doClearTemp();
				}
			}, 0L, 10 * 60 * 1000, TimeUnit.MILLISECONDS);
		}
	}

	protected void basicStartDirectories() {
		try {
			// Missing or unusable directories are only logged; the listener still starts.
			if (getErrorDir() != null) {
				FileTools.checkDirectory(getErrorDir(), true, true, true);
			}
		} catch (IOException ex) {
			Log.log(Level.WARN, "error directory "
					+ getErrorDir().getAbsolutePath() + " not available");
		}
		try {
			FileTools.checkDirectory(getMonitorDir(), true, true, true);
		} catch (IOException ex) {
			Log.log(Level.WARN, "monitor directory "
					+ getMonitorDir().getAbsolutePath() + " not available");
		}
		// A lock from another listener stops the start with an IllegalStateException rather than a
		// warning.
		if (FileTools.isLocked(getMonitorDir())) {
			Log.log(Level.WARN, "monitor directory "
					+ getMonitorDir().getAbsolutePath() + " not available");
			throw new IllegalStateException("Monitor dir is locked.");
		}
		if (isLockMonitorDir()) {
			monitorDirLock = FileTools.lock(getMonitorDir());
		}
		try {
			if (getOutputDir() != null) {
				FileTools.checkDirectory(getOutputDir(), true, true, true);
			}
		} catch (IOException ex) {
			Log
					.log(Level.WARN, "output directory "
							+ getOutputDir().getAbsolutePath() + " not available");
		}
		try {
			if (getTempDir() != null) {
				FileTools.checkDirectory(getTempDir(), true, true, true);
			}
		} catch (IOException ex) {
			Log.log(Level.WARN, "temp directory "
					+ getTempDir().getAbsolutePath() + " not available");
		}
	}

	@Override
	protected void basicStartPost() {
		// Reprocessing runs only after the super post-start step has completed.
		super.basicStartPost();
		doReprocessOnStart();
	}

	protected void basicStartScheduler() {
		synchronized (lock) {
			// Stopping first lets release call this again without leaving the old executors
			// running.
			basicStopScheduler();
			schedulerPolling = Executors
					.newSingleThreadScheduledExecutor(ThreadTools
							.newThreadFactoryDaemon(getLabel() + " polling"));
			PollingTask task = new PollingTask();
			// Initial delay 0, so the first scan starts as soon as the executor runs.
			schedulerPolling.scheduleWithFixedDelay(task, 0,
					getMonitorDelay(), TimeUnit.SECONDS);
			scheduler = Executors
					.newSingleThreadScheduledExecutor(ThreadTools
							.newThreadFactoryDaemon(getLabel() + " scheduling"));
		}
	}

	@Override
	protected void basicStop() {
		// Schedulers go first so no scan, retry or check runs while packets are cancelled and
		// removed.
		basicStopScheduler();
		super.basicStop();
		packetCancel();
		if (rootPacket != null) {
			packetRemove(rootPacket);
		}
		// Cleared even when null so the next start creates a new root packet if packet mode is
		// off.
		rootPacket = null;
		setSessionId(null);
		if (monitorDirLock != null) {
			monitorDirLock.release();
			monitorDirLock = null;
		}
	}

	protected void basicStopScheduler() {
		synchronized (lock) {
			if (schedulerPolling != null) {
				// shutdownNow interrupts a running scan; doMonitorFile and doHandleFile turn that
				// interrupt into InterruptedException, which PollingTask swallows.
				schedulerPolling.shutdownNow();
				schedulerPolling = null;
			}
			if (scheduler != null) {
				scheduler.shutdownNow();
				scheduler = null;
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Each value is read with the current one as default, so absent elements leave the setting
		// unchanged.
		super.configure(element);
		setMonitorDelay(ElementTools.getPathInt(element, "MonitorDelay",
				getMonitorDelay()));
		setMonitorExtension(ElementTools.getPathString(element,
				"MonitorExtension", getMonitorExtension()));
		setMonitorPattern(ElementTools.getPathString(element,
				"MonitorPattern", getMonitorPattern()));
		setMonitorExcludePattern(ElementTools.getPathString(element,
				"MonitorExcludePattern", getMonitorExcludePattern()));
		setPacketMarker(ElementTools.getPathString(element, "MonitorMarker",
				getPacketMarker()));
		// Read after MonitorMarker, so PacketMarker wins when both are present.
		setPacketMarker(ElementTools.getPathString(element, "PacketMarker",
				getPacketMarker()));
		setPacketGlobalErrorHandling(ElementTools.getPathBoolean(element,
				"PacketGlobalErrorHandling", isPacketGlobalErrorHandling()));
		setPacketLogFileName(ElementTools.getPathString(element,
				"PacketLogFile", getPacketLogFileName()));
		setAttachmentExtension(ElementTools.getPathString(element,
				"AttachmentExtension", getAttachmentExtension()));
		setTransparentFiles(ElementTools.getPathBoolean(element,
				"TransparentFiles", isTransparentFiles()));
		setTransparentExtension(ElementTools.getPathString(element,
				"TransparentExtension", getTransparentExtension()));
		setTransparentPattern(ElementTools.getPathString(element,
				"TransparentPattern", getTransparentPattern()));
		setDiscardInput(ElementTools.getPathBoolean(element, "DiscardInput",
				isDiscardInput()));
		setTestDelay(ElementTools.getPathInt(element, "TestDelay",
				getTestDelay()));
		setKeepLastModified(ElementTools.getPathBoolean(element,
				"KeepLastModified", isKeepLastModified()));
		setRetryDelay(ElementTools.getPathInt(element, "RetryDelay",
				getRetryDelay()));
		setScanSubDir(ElementTools.getPathBoolean(element, "ScanSubDir",
				isScanSubDir()));
		setReprocessOnStart(ElementTools.getPathBoolean(element,
				"ReprocessOnStart", isReprocessOnStart()));
		setDeleteAfter(ElementTools.getPathInt(element, "DeleteAfter",
				getDeleteAfter()));
		setDeleteImmediately(ElementTools.getPathBoolean(element,
				"DeleteImmediately", isDeleteImmediately()));
		setDeleteSubdirectories(ElementTools.getPathBoolean(element,
				"DeleteSubdirectories", isDeleteSubdirectories()));
		setErrorFileName(ElementTools.getPathString(element, "ErrorFilename",
				getErrorFileName()));
		setErrorFileNameCollision(ElementTools.getPathString(element,
				"ErrorFilenameCollision", getErrorFileNameCollision()));
		setOutputMarker(ElementTools.getPathString(element, "OutputMarker",
				getOutputMarker()));
		setOutputFileName(ElementTools.getPathString(element, "OutputFilename",
				getOutputFileName()));
		setOutputFileNameCollision(ElementTools.getPathString(element,
				"OutputFilenameCollision", getOutputFileNameCollision()));
		setResponseFileName(ElementTools.getPathString(element,
				"ResponseFilename", getResponseFileName()));
		setResponseFileNameCollision(ElementTools.getPathString(element,
				"ResponseFilenameCollision", getResponseFileNameCollision()));
		// Directory names are read last and go through the setters, which resolve them against the
		// working directory.
		setMonitorDir(ElementTools.getPathString(element, "MonitorDir",
				getMonitorDirName()));
		setLockMonitorDir(ElementTools.getPathBoolean(element,
				"LockMonitorDir", isLockMonitorDir()));
		setTempDir(ElementTools.getPathString(element, "TempDir",
				getTempDirName()));
		setOutputDir(ElementTools.getPathString(element, "OutputDir",
				getOutputDirName()));
		setErrorDir(ElementTools.getPathString(element, "ErrorDir",
				getErrorDirName()));
	}

	protected File createDir(File basePath, String path) {
		// The name may be a template; it is evaluated with empty arguments, and any evaluation
		// failure falls back to the raw text.
		IStringEvaluator evaluator = getTemplateEvaluator();
		String evaluatedName;
		try {
			evaluatedName = (String) evaluator.evaluate(path, Args.create());
		} catch (Exception e) {
			evaluatedName = path;
		}
		String trimmedName = FileTools.trimPath(evaluatedName);
		File createdDir = new File(trimmedName);
		// A relative name is placed under basePath, so "input" becomes "<working dir>/input",
		// while an absolute name is used unchanged.
		if (!createdDir.isAbsolute()) {
			createdDir = new File(basePath, trimmedName);
		}
		return createdDir;
	}

	protected void createOutputMarker() throws IOException {
		String marker = getOutputMarker();
		// An empty or null marker means no marker file is written.
		if (StringTools.isEmpty(marker)) {
			return;
		}
		File outputMarkerFile = new File(marker);
		FileTools.createEmptyFile(outputMarkerFile);
	}

	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	protected void doClearTemp() {
		// No temp directory means nothing to clean; this also guards direct calls outside the
		// scheduler.
		if (getTempDir() == null) {
			return;
		}
		try {
			Log.log(Level.INFO, getLabel() + " cleaning temp directory "
					+ getTempDir());
			// Long arithmetic keeps large hour values from overflowing; 24 hours gives 24 * 60 *
			// 60 * 1000 = 86,400,000 ms.
			long timeout = getDeleteAfter() * 60L * 60L * 1000L;
			FileTools.deleteAfter(getTempDir(), timeout, true);
		} catch (Exception ee) {
			Log.log(Level.WARN, getLabel() + " cleaning temp directory '"
					+ getTempDir() + "' failed (" + ee.getMessage() + ")");
		}
	}

	protected void doHandleFile(final File monitorDir,
		final FSMPacket packet, final File inputFile, String relativePath,
		File[] filesInDirectory) throws InterruptedException {
		// Thread.interrupted clears the flag; throwing here unwinds the whole recursive scan when
		// the polling executor shuts down.
		if (Thread.interrupted() == true) {
			throw new InterruptedException();
		}
		// The file may have been removed between directory listing and this check; such files are
		// skipped silently.
		if (!inputFile.exists()) {
			return;
		}
		if (!inputFile.isFile()) {
			return;
		}
		if (FileAttachmentTools
				.isAttachment(inputFile, getAttachmentExtension())) {
			return;
		}
		// The packet decides which files it owns as system files (for example its marker), and
		// those never become events.
		if (packet.isSystemFile(inputFile)) {
			return;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, getLabel() + " file found "
					+ inputFile.getPath());
		}
		FSMFileFoundEvent event = null;
		// Lowercased once so the extension and pattern checks compare case-insensitively.
		String basicName = inputFile.getName().toLowerCase();
		if (acceptExtension(basicName, getMonitorExtension())
				&& acceptPattern(basicName, getMonitorPattern(), true)
				&& !acceptPattern(basicName, getMonitorExcludePattern(), false)) {
			// file matches the configured rules, create the event with its
			// attachments
			if (FileAttachmentTools.existsAttachments(inputFile,
					filesInDirectory, getAttachmentExtension())) {
				event = packet.createEvent(relativePath, inputFile,
						FileAttachmentTools.createAttachments(inputFile,
								filesInDirectory, getAttachmentExtension()));
			}
		} else if (isTransparentFiles()
				&& acceptExtension(basicName, getTransparentExtension())
				&& acceptPattern(basicName, getTransparentPattern(), true)) {
			// Transparent files carry no attachments and are flagged so later handling can tell
			// them from monitored files.
			event = packet.createEvent(relativePath, inputFile,
							Collections.EMPTY_LIST);
			event.setTransparentEvent(true);
		}
		if (event == null) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, getLabel() + " file rejected "
						+ inputFile.getPath());
			}
		} else {
			packet.addEvent(event);
		}
	}

	protected void doMonitor() throws InterruptedException {
		// Always starts at the monitor directory with an empty relative path; rootPacket is null
		// in packet mode.
		synchronized (lockMonitor) {
			doMonitorDirectory(getMonitorDir(), rootPacket, getMonitorDir(),
					"");
		}
	}

	/**
	 * 
	 * @param monitorDir
	 * @param currentPacket
	 * @param currentDir
	 *            the current working directory being processed
	 * @param relativPath
	 *            the working directory in the physical file system relative to
	 *            the monitorDir
	 * @throws InterruptedException
	 */
	protected void doMonitorDirectory(final File monitorDir,
		FSMPacket currentPacket, final File currentDir,
		final String relativPath) throws InterruptedException {
		// Lists one directory, picks or creates the packet its files belong to, hands every entry
		// to doMonitorFile (which recurses into subdirectories), and closes the packet if it was
		// created at this level.
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, getLabel() + " listing directory "
					+ currentDir.getPath());
		}
		File[] files = currentDir.listFiles();
		// listFiles returns null when the directory cannot be read; the scan of this branch ends
		// quietly.
		if (files == null) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.log(Level.TRACE, getLabel()
						+ " directory content not available");
			}
			return;
		}
		FSMPacket packet = currentPacket;
		// Only the first marker in the listing starts a packet; an existing packet for that marker
		// means the whole directory, including its subdirectories, is skipped this round.
		if (packet == null && isPacketMode()) {
			for (int cx = 0; cx < files.length; cx++) {
				File inputFile = files[cx];
				if (isPacketMarker(inputFile)) {
					if (packetExists(inputFile)) {
						// a packet for this marker is already in work
						return;
					}
					packet = packetCreate(monitorDir, relativPath, inputFile);
					break;
				}
			}
		}
		for (int cx = 0; cx < files.length; cx++) {
			File inputFile = files[cx];
			// The full listing goes along so attachments can be looked up among siblings.
			doMonitorFile(monitorDir, packet, inputFile, relativPath, files);
		}
		// if the packet was created here: building is done
		if (currentPacket == null && packet != null) {
			packet.markBuildDone();
		}
	}

	protected void doMonitorFile(final File monitorDir,
		final FSMPacket packet, final File inputFile, String relativePath,
		File[] parentFiles) throws InterruptedException {
		if (Thread.interrupted() == true) {
			throw new InterruptedException();
		}
		// Directories are checked before the packet test, so in packet mode a directory without a
		// marker is still searched for markers deeper down.
		if (inputFile.isDirectory()) {
			if (isScanSubDir()) {
				// The relative path grows by name and separator: "" becomes "a/" and then "a/b/"
				// on a system using '/'.
				String newPath = relativePath + inputFile.getName()
						+ File.separator;
				doMonitorDirectory(monitorDir, packet, inputFile, newPath);
			}
			return;
		}
		if (isPacketMode()) {
			// Files outside any packet are ignored in packet mode; only marker-bearing directories
			// contribute.
			if (packet == null) {
				// no packet handling at all? - this file is not
				// for us
				return;
			}
			if (isPacketMarker(inputFile)) {
				// ignore marker files
				return;
			}
		} else {
			// Here packet is the root packet; files already in it are skipped so a slow event is
			// not queued twice.
			if (packet.containsFile(inputFile)) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.log(Level.TRACE, getLabel() + " file "
							+ inputFile.getPath() + " already in work");
				}
				return;
			}
		}
		doHandleFile(monitorDir, packet, inputFile, relativePath, parentFiles);
	}

	public void doReprocessOnStart() {
		try {
			// Treats the temp directory as a monitor directory and feeds its files through the
			// normal file handling into a new packet.
			if (isReprocessOnStart() && isDeleteImmediately()
					&& getTempDir() != null) {
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.INFO, getLabel() + " reprocess directory "
							+ getTempDir().getPath());
				}
				File[] files = getTempDir().listFiles();
				// The packet is created and later marked done even when listing fails, so it never
				// stays in an unfinished state.
				FSMPacket packet = packetCreate(getTempDir(),
						"", null);
				if (files != null) {
					if (Log.isLoggable(Level.DEBUG)) {
						Log.log(Level.DEBUG, "restarting...");
					}
					for (int cx = 0; cx < files.length; cx++) {
						File file = files[cx];
						doMonitorFile(getTempDir(), packet, file, "", files);
					}
				}
				packet.markBuildDone();
			}
		} catch (InterruptedException e) {
			// not interruptable
		}
	}

	public String getAttachmentExtension() {
		return attachmentExtension;
	}

	public int getDeleteAfter() {
		return deleteAfter;
	}

	public String getDestinationEncoding() {
		return destinationEncoding;
	}

	public File getErrorDir() {
		return errorDir;
	}

	public String getErrorDirName() {
		return errorDirName;
	}

	public String getErrorFileName() {
		return errorFileName;
	}

	public String getErrorFileNameCollision() {
		return errorFileNameCollision;
	}

	public int getMonitorDelay() {
		return monitorDelay;
	}

	public File getMonitorDir() {
		return monitorDir;
	}

	public String getMonitorDirName() {
		return monitorDirName;
	}

	/**
	 * @return Returns the monitorExcludePattern.
	 */
	public String getMonitorExcludePattern() {
		return monitorExcludePattern;
	}

	public String getMonitorExtension() {
		return monitorExtension;
	}

	public String getMonitorPattern() {
		return monitorPattern;
	}

	/**
	 * @return Returns the outputDir.
	 */
	public File getOutputDir() {
		return outputDir;
	}

	/**
	 * @return Returns the outputDirName.
	 */
	public String getOutputDirName() {
		return outputDirName;
	}

	/**
	 * @return Returns the outputFileName.
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * @return Returns the outputFileNameCollision.
	 */
	public String getOutputFileNameCollision() {
		return outputFileNameCollision;
	}

	/**
	 * @return Returns the outputMarker.
	 */
	public String getOutputMarker() {
		return outputMarker;
	}

	public String getPacketLogFileName() {
		return packetLogFileName;
	}

	public String getPacketMarker() {
		return packetMarker;
	}

	public List<FSMPacket> getPackets() {
		return packets;
	}

	public String getResponseFileName() {
		return responseFileName;
	}

	public String getResponseFileNameCollision() {
		return responseFileNameCollision;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public FSMPacket getRootPacket() {
		return rootPacket;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSourceEncoding() {
		return sourceEncoding;
	}

	public File getTempDir() {
		return tempDir;
	}

	/**
	 * @return Returns the path.
	 */
	public String getTempDirName() {
		return tempDirName;
	}

	/**
	 * @return Returns the testDelay.
	 */
	public int getTestDelay() {
		return testDelay;
	}

	public String getTransparentExtension() {
		return transparentExtension;
	}

	public String getTransparentPattern() {
		return transparentPattern;
	}

	protected File getWorkingDir() {
		// A handler offering a file environment supplies the base; otherwise the global
		// FileEnvironment does, as during construction before any handler exists.
		if (getHandler() instanceof IFileEnvironment) {
			return ((IFileEnvironment) getHandler()).getWorkingDir();
		}
		return FileEnvironment.get().getWorkingDir();
	}

	@Override
	public void halt() throws ServletException {
		// Scanning and scheduled work stop before the super halt; release starts them again.
		basicStopScheduler();
		super.halt();
	}

	public boolean isDeleteImmediately() {
		return deleteImmediately;
	}

	public boolean isDeleteSubdirectories() {
		return deleteSubdirectories;
	}

	public boolean isDiscardInput() {
		return discardInput;
	}

	/**
	 * Check if to keep the lastmodified time
	 * 
	 * @return Returns true if to keep the lastmodified time
	 */
	public boolean isKeepLastModified() {
		return keepLastModified;
	}

	public boolean isLockMonitorDir() {
		return lockMonitorDir;
	}

	/**
	 * Indicate that global error handling for packets are enabled.
	 * 
	 * @return <code>true</code> if global error handling for packages is
	 *         enabled, <code>false</code> otherwise
	 */
	public boolean isPacketGlobalErrorHandling() {
		return packetGlobalErrorHandling;
	}

	protected boolean isPacketMarker(final File inputFile) {
		// String.matches needs the whole name to match and is case-sensitive: "done.*" matches
		// "done.txt" but not "x.done".
		return inputFile.getName().matches(getPacketMarker());
	}

	protected boolean isPacketMode() {
		// Packet mode is on whenever a non-empty marker is configured.
		return StringTools.isEmpty(getPacketMarker()) == false;
	}

	public boolean isReprocessOnStart() {
		return reprocessOnStart;
	}

	public boolean isScanSubDir() {
		return scanSubDir;
	}

	/**
	 * Check if to track changes of input files, i.e. to handle only unchanged
	 * files.
	 * 
	 * @return Returns true if to track changes of input files
	 */
	public boolean isTrackChanges() {
		return trackChanges;
	}

	public boolean isTransparentFiles() {
		return transparentFiles;
	}

	protected void packetCancel() {
		// Cancels each packet but leaves them in the list; removal happens through packetRemove.
		synchronized (lock) {
			for (Iterator<FSMPacket> it = packets.iterator(); it.hasNext();) {
				FSMPacket packet = it.next();
				packet.cancel();
			}
		}
	}

	protected FSMPacket packetCreate(File monitorDir, String relativePath,
		File binFolder) {
		FSMPacket packet;
		// Registration happens under the lock so packetExists in a later scan sees the packet; the
		// marker file is passed as binFolder.
		synchronized (lock) {
			packet = new FSMPacket(this, monitorDir, relativePath, binFolder);
			packets.add(packet);
		}
		return packet;
	}

	protected boolean packetExists(File markerFile) {
		synchronized (lock) {
			for (Iterator<FSMPacket> it = packets.iterator(); it.hasNext();) {
				FSMPacket packet = it.next();
				// File.equals compares the abstract paths, so the same marker reached by a
				// different path spelling is not recognized.
				if (markerFile.equals(packet.getMarkerFile())) {
					return true;
				}
			}
		}
		return false;
	}

	protected void packetRemove(FSMPacket packet) {
		// Called with the root packet in basicStop; other removals go through callers elsewhere.
		synchronized (lock) {
			packets.remove(packet);
		}
	}

	@Override
	public void release() throws ServletException {
		super.release();
		// Restarts both schedulers (stopping any left over) and the cleanup task after the super
		// release.
		basicStartScheduler();
		basicStartCleanup();
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("DiscardInput", String
				.valueOf(isDiscardInput()));
		element.setAttributeValue("AttachmentExtension",
				getAttachmentExtension());
		element.setAttributeValue("DeleteAfter", String.valueOf(getDeleteAfter()));
		element.setAttributeValue("DeleteImmediately", String
				.valueOf(isDeleteImmediately()));
		element.setAttributeValue("DeleteSubdirectories", String
				.valueOf(isDeleteSubdirectories()));
		// A null directory name is written as "", which configure passes to the setter, and the
		// setter's empty check turns it back into null.
		if (getErrorDirName() == null) {
			element.setAttributeValue("ErrorDir", "");
		} else {
			element.setAttributeValue("ErrorDir", getErrorDirName());
		}
		element.setAttributeValue("ErrorFilename", getErrorFileName());
		element.setAttributeValue("ErrorFilenameCollision",
				getErrorFileNameCollision());
		element.setAttributeValue("MonitorDelay", String.valueOf(getMonitorDelay()));
		element.setAttributeValue("MonitorDir", getMonitorDirName());
		element.setAttributeValue("LockMonitorDir", String
				.valueOf(isLockMonitorDir()));
		element.setAttributeValue("MonitorExtension", getMonitorExtension());
		element.setAttributeValue("MonitorPattern", getMonitorPattern());
		element.setAttributeValue("MonitorExcludePattern",
				getMonitorExcludePattern());
		element.setAttributeValue("TransparentFiles", String
				.valueOf(isTransparentFiles()));
		element.setAttributeValue("TransparentExtension",
				getTransparentExtension());
		element.setAttributeValue("TransparentPattern",
				getTransparentPattern());
		element.setAttributeValue("PacketMarker", getPacketMarker());
		element.setAttributeValue("PacketLogFile", getPacketLogFileName());
		element.setAttributeValue("PacketGlobalErrorHandling", String
				.valueOf(isPacketGlobalErrorHandling()));
		if (getOutputDirName() == null) {
			element.setAttributeValue("OutputDir", "");
		} else {
			element.setAttributeValue("OutputDir", getOutputDirName());
		}
		element.setAttributeValue("OutputFilename", getOutputFileName());
		element.setAttributeValue("OutputFilenameCollision",
				getOutputFileNameCollision());
		element.setAttributeValue("OutputMarker", getOutputMarker());
		element.setAttributeValue("ResponseFilename", getResponseFileName());
		element.setAttributeValue("ResponseFilenameCollision",
				getResponseFileNameCollision());
		element.setAttributeValue("ScanSubDir", String.valueOf(isScanSubDir()));
		if (getTempDirName() == null) {
			element.setAttributeValue("TempDir", "");
		} else {
			element.setAttributeValue("TempDir", getTempDirName());
		}
		element.setAttributeValue("TestDelay", String.valueOf(getTestDelay()));
		element.setAttributeValue("RetryDelay", String.valueOf(getRetryDelay()));
		element.setAttributeValue("KeepLastModified", String
				.valueOf(isKeepLastModified()));
	}

	public void setAttachmentExtension(String attachmentExtension) {
		this.attachmentExtension = attachmentExtension;
	}

	public void setDeleteAfter(int deleteAfter) {
		this.deleteAfter = deleteAfter;
	}

	public void setDeleteImmediately(boolean deleteImmediately) {
		this.deleteImmediately = deleteImmediately;
	}

	public void setDeleteSubdirectories(boolean deleteSubdirectories) {
		this.deleteSubdirectories = deleteSubdirectories;
	}

	/**
	 * @param destinationEncoding
	 *            The destinationEncoding to set.
	 */
	public void setDestinationEncoding(String destinationEncoding) {
		this.destinationEncoding = destinationEncoding;
	}

	public void setDiscardInput(boolean discardInput) {
		this.discardInput = discardInput;
	}

	public void setErrorDir(String errorDirName) {
		// Empty disables the error directory; otherwise the trimmed name is kept for serialization
		// and resolved through createDir. The other directory setters follow the same rule.
		if (StringTools.isEmpty(errorDirName)) {
			this.errorDir = null;
			this.errorDirName = null;
		} else {
			this.errorDirName = errorDirName.trim();
			this.errorDir = createDir(getWorkingDir(), this.errorDirName);
		}
	}

	public void setErrorFileName(String errorFileName) {
		this.errorFileName = errorFileName;
	}

	public void setErrorFileNameCollision(String errorFileNameCollision) {
		this.errorFileNameCollision = errorFileNameCollision;
	}

	/**
	 * Set true if to keep the lastmodified time. (After staging etc.)
	 * 
	 * @param keepLastModified
	 *            The keepLastModified to set.
	 */
	public void setKeepLastModified(boolean keepLastModified) {
		this.keepLastModified = keepLastModified;
	}

	public void setLockMonitorDir(boolean lockInputDir) {
		this.lockMonitorDir = lockInputDir;
	}

	public void setMonitorDelay(int monitorDelay) {
		this.monitorDelay = monitorDelay;
	}

	public void setMonitorDir(String path) {
		if (StringTools.isEmpty(path)) {
			this.monitorDirName = null;
			this.monitorDir = null;
		} else {
			this.monitorDirName = path.trim();
			// Resolved at call time, so a later change of working directory needs
			// updateFromContainer to take effect.
			this.monitorDir = createDir(getWorkingDir(), this.monitorDirName);
		}
	}

	/**
	 * @param monitorExcludePattern
	 *            The monitorExcludePattern to set.
	 */
	public void setMonitorExcludePattern(String monitorExcludePattern) {
		this.monitorExcludePattern = monitorExcludePattern;
	}

	public void setMonitorExtension(String monitorExtension) {
		this.monitorExtension = monitorExtension;
	}

	public void setMonitorPattern(String inputPattern) {
		this.monitorPattern = inputPattern;
	}

	/**
	 * @param outputDir
	 *            The outputDir to set.
	 */
	public void setOutputDir(String outputDir) {
		if (StringTools.isEmpty(outputDir)) {
			this.outputDirName = null;
			this.outputDir = null;
		} else {
			this.outputDirName = outputDir.trim();
			this.outputDir = createDir(getWorkingDir(), this.outputDirName);
		}
	}

	/**
	 * @param outputFileName
	 *            The outputFileName to set.
	 */
	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	/**
	 * @param outputFileNameCollision
	 *            The outputFileNameCollision to set.
	 */
	public void setOutputFileNameCollision(String outputFileNameCollision) {
		this.outputFileNameCollision = outputFileNameCollision;
	}

	/**
	 * @param outputMarker
	 *            The outputMarker to set.
	 */
	public void setOutputMarker(String outputMarker) {
		this.outputMarker = outputMarker;
	}

	/**
	 * Enable global error handling for packets.
	 * 
	 * @param globalErrorHandling
	 *            The value to set.
	 */
	public void setPacketGlobalErrorHandling(boolean globalErrorHandling) {
		this.packetGlobalErrorHandling = globalErrorHandling;
	}

	public void setPacketLogFileName(String logFileName) {
		this.packetLogFileName = logFileName;
	}

	public void setPacketMarker(String packetMarker) {
		this.packetMarker = packetMarker;
	}

	public void setReprocessOnStart(boolean reprocessOnStart) {
		this.reprocessOnStart = reprocessOnStart;
	}

	/**
	 * @param responseFileName
	 *            The responseFileName to set.
	 */
	public void setResponseFileName(String responseFileName) {
		this.responseFileName = responseFileName;
	}

	/**
	 * @param responseFileNameCollision
	 *            The responseFileNameCollision to set.
	 */
	public void setResponseFileNameCollision(
			String responseFileNameCollision) {
		this.responseFileNameCollision = responseFileNameCollision;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public void setScanSubDir(boolean scanSubDir) {
		this.scanSubDir = scanSubDir;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @param sourceEncoding
	 *            The sourceEncoding to set.
	 */
	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}

	public void setTempDir(String path) {
		if (StringTools.isEmpty(path)) {
			this.tempDirName = null;
			this.tempDir = null;
		} else {
			this.tempDirName = path.trim();
			this.tempDir = createDir(getWorkingDir(), this.tempDirName);
		}
	}

	/**
	 * @param testDelay
	 *            The testDelay to set.
	 */
	public void setTestDelay(int testDelay) {
		this.testDelay = testDelay;
	}

	/**
	 * Set true if to track changes of input files, i.e. to handle only
	 * unchanged files.
	 * 
	 * @param trackChanges
	 *            The trackChanges to set.
	 */
	public void setTrackChanges(boolean trackChanges) {
		this.trackChanges = trackChanges;
	}

	public void setTransparentExtension(String transparentExtension) {
		this.transparentExtension = transparentExtension;
	}

	public void setTransparentFiles(boolean transparentFiles) {
		this.transparentFiles = transparentFiles;
	}

	public void setTransparentPattern(String transparentPattern) {
		this.transparentPattern = transparentPattern;
	}

	@Override
	protected void taskExecute(final ULSEvent event) {
		// Plain delegation; retries and tracking call this to run an event.
		super.taskExecute(event);
	}

	@Override
	protected void taskExecuteFailed(ULSEvent event) {
		// A failed execution discards the event without any retry here.
		event.discard();
	}

	@Override
	protected boolean taskRetry(final ULSEvent event) {
		synchronized (lock) {
			// Checking and scheduling under the lock prevents basicStopScheduler from shutting the
			// scheduler down in between; when stopped, the event is discarded and false returned.
			if (scheduler == null || scheduler.isShutdown()) {
				taskRetryFailed(event);
				return false;
			} else {
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.DEBUG, getLabel() + " reschedule event '"
							+ event + "'");
				}
				scheduler.schedule(new Runnable() {
					public void run() {
						// The event is reset before running again so it starts from a clean state.
						event.reset();
						taskExecute(event);
					}
				}, getRetryDelay(), TimeUnit.MILLISECONDS);
				return true;
			}
		}
	}

	protected void taskRetryFailed(ULSEvent event) {
		event.discard();
	}

	protected void taskTrack(final ULSEvent event) {
		// When tracking cannot be scheduled, the event is discarded at once.
		if (!taskTrackChecked(event)) {
			taskTrackFailed(event);
		}
	}

	protected boolean taskTrackChecked(final ULSEvent event) {
		synchronized (lock) {
			// A stopped scheduler means tracking is impossible; taskTrack then discards the event.
			if (scheduler == null || scheduler.isShutdown()) {
				return false;
			}
			try {
				scheduler.schedule(new Runnable() {
					public void run() {
						// A changed or unavailable file is checked again after another testDelay;
						// with 100 ms and a file still written for 350 ms, the checks at about
						// 100, 200 and 300 ms reschedule and the one at about 400 ms executes.
						if (event.isChanged() || !event.isAvailable()) {
							if (Log.isLoggable(Level.TRACE)) {
								Log.log(Level.TRACE, getLabel()
										+ " reschedule event " + event);
							}
							// A lost event ends tracking and is discarded instead of being checked
							// forever.
							if (event.isLost()) {
								taskTrackFailed(event);
							} else {
								taskTrack(event);
							}
						} else {
							if (Log.isLoggable(Level.DEBUG)) {
								Log.log(Level.DEBUG, getLabel()
										+ " execute event " + event);
							}
							taskExecute(event);
						}
					}
				}, getTestDelay(), TimeUnit.MILLISECONDS);
				// scheduled, nothing done
				return true;
			} catch (RuntimeException e) {
				// schedule may throw, for example when the executor rejects the task; the caller
				// then discards the event.
				return false;
			}
		}
	}

	protected void taskTrackFailed(ULSEvent event) {
		event.discard();
	}

	@Override
	protected void updateFromContainer() {
		super.updateFromContainer();
		// Re-resolves every directory now that the container, and with it the handler's working
		// directory, is available.
		setMonitorDir(getMonitorDirName());
		setTempDir(getTempDirName());
		setOutputDir(getOutputDirName());
		setErrorDir(getErrorDirName());
	}

	protected class PollingTask implements Runnable {

		public void run() {
			try {
				// Every exception is caught because a periodic task that throws is never run again
				// by ScheduledExecutorService.
				doMonitor();
			} catch (InterruptedException e) {
				// we stop without error
			} catch (Exception e) {
				Log.log(Level.SEVERE, "error while monitoring", e);
			} catch (OutOfMemoryError e) {
				// After an out-of-memory error the task requests a collection, logs, and stays
				// scheduled for the next scan.
				System.gc();
				Log.log(Level.SEVERE, "out of memory while monitoring", e);
			}
		}
	}
}
