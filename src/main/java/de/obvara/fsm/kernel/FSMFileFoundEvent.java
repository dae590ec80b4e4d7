/*
 * Wraps one input file found by a folder listener, together with its attachment files, as a
 * request event whose body is the master file of a FileGroup. Listener settings are copied at
 * construction, and snapshots of every file decide whether the event is available, changed or
 * lost. On start the group may move to a temp dir, and the packet log is attached around each
 * task. On termination the group moves to the output or error dir, with a fallback name on
 * collision. The FSMPacket's log is destroyed and rebuilt when the master is the packet log file,
 * and the event leaves the packet at the end.
 */
package de.obvara.fsm.kernel;

import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.CollisionException;
import de.obvara.tools.file.FileGroup;
import de.obvara.tools.file.FileSnapshot;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.FilenameResolver;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event representing all dts specific aspects of a folder listener.
 * 
 * 
 */
public class FSMFileFoundEvent extends ULSEvent {
	/**
	 * Flags attachments that arrived with the input; terminateProcessedSuccess deletes only
	 * attachments whose flag is true when input is discarded, so attachments without it are left
	 * in the moved group.
	 */
	private static final Attribute ATTR_INPUT = new Attribute("input");

	private static ILogger Log = PACKAGE.Log;

	private final boolean deleteImmediately;

	private final boolean deleteSubdirectories;

	private final File errorDir;

	private final String errorFileName;

	private final String errorFileNameCollision;

	/**
	 * Read by getInputFile, isAvailable, isChanged and isLost.
	 */
	private final FileSnapshot inputSnapshot;

	private final List<FileSnapshot> attachmentSnapshots;

	private final File inputDir;

	/**
	 * Marker and log flags together make up isSystemEvent; all three flags are set only through
	 * the setters after construction.
	 */
	private boolean markerEvent = false;

	private boolean logEvent = false;

	private boolean transparentEvent = false;

	private final File outputDir;

	private final String outputFileName;

	private final String outputFileNameCollision;

	private final String relativePath;

	/**
	 * Filled lazily by getResponseFile; while createResponseFile returns null it stays null and is
	 * recomputed on each call.
	 */
	private File responseFile;

	private final String responseFileName;

	private final String responseFileNameCollision;

	private final boolean keepLastModified;

	private final FSMPacket packet;

	private final FileGroup fileGroup;

	private final boolean discardInput;

	protected FSMFileFoundEvent(FSMListener listener, FSMPacket packet,
			File inputDir, String inputRelativePath, File inputFile,
			java.util.List<File> attachmentFiles) {
		super(listener);
		this.packet = packet;
		// The event comes from the local file system, so remote address and host are the loopback
		// address.
		setRemoteAddr("127.0.0.1");
		setRemoteHost("127.0.0.1");
		this.inputDir = inputDir;
		this.inputSnapshot = new FileSnapshot(inputFile);
		this.relativePath = FileTools
				.withoutTrailingSeparator(inputRelativePath);
		// Read through myEventSource, a cast of getEventSource to FSMListener, not from the
		// listener argument directly.
		this.discardInput = myEventSource().isDiscardInput();
		//
		this.errorDir = listener.getErrorDir();
		this.errorFileName = listener.getErrorFileName();
		this.errorFileNameCollision = listener.getErrorFileNameCollision();
		this.outputDir = listener.getOutputDir();
		this.outputFileName = listener.getOutputFileName();
		this.outputFileNameCollision = listener.getOutputFileNameCollision();
		this.responseFileName = listener.getResponseFileName();
		this.responseFileNameCollision = listener.getResponseFileNameCollision();
		this.keepLastModified = listener.isKeepLastModified();
		//
		this.attachmentSnapshots = new ArrayList<FileSnapshot>();
		for (File file : attachmentFiles) {
			attachmentSnapshots.add(new FileSnapshot(file));
		}
		this.deleteSubdirectories = listener.isDeleteSubdirectories();
		this.deleteImmediately = listener.isDeleteImmediately();
		setServerName(listener.getServerName());
		//
		this.fileGroup = new FileGroup(getInputDir(), getInputFile());
		for (FileSnapshot snapshot : attachmentSnapshots) {
			File file = snapshot.getFile();
			Attachment attachment = new Attachment(file.getName(), file);
			attachment.setAttribute(ATTR_INPUT, true);
			getFileGroup().getAttachments().add(attachment);
		}
		// Called last, once every field is set.
		created();
	}

	/**
	 * Matches by File.equals, so the same file given by a different path form does not match.
	 */
	public boolean containsFile(File file) {
		if (getInputFile().equals(file)) {
			return true;
		}
		for (FileSnapshot snapshot : attachmentSnapshots) {
			if (snapshot.getFile().equals(file)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected InputStream createInputStream() throws java.io.IOException {
		// Reads the group's master, which after taskStartedOnce may sit in the temp dir rather
		// than at the input file's path.
		return new FileInputStream(getFileGroup().getMaster());
	}

	@Override
	protected ULSServletRequest createRequest() {
		return new FSMServletRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return new FSMServletResponse(this);
	}

	/**
	 * Returns null when there is no output dir or no response name. If the named file exists and
	 * no collision name is set, the existing file is returned; the collision file is not checked
	 * again.
	 */
	protected File createResponseFile() throws java.io.IOException {
		File outputDir = getOutputDir();
		if (outputDir == null) {
			return null;
		}
		String fileName = getResponseFileName();
		if (StringTools.isEmpty(fileName)) {
			return null;
		}
		File file = createFile(outputDir, fileName);
		if (file.exists()) {
			fileName = getResponseFileNameCollision();
			if (StringTools.isEmpty(fileName)) {
				return file;
			}
			file = createFile(outputDir, fileName);
		}
		return file;
	}

	/**
	 * Answer a uri suitable for {@link ULSServletRequest#getRequestURI()}.
	 * 
	 * @return
	 */
	protected String createURI() {
		// Example: prefix "/fsm", relative path "a\b", name "x y.txt" gives "/fsm/a/b/x+y.txt",
		// since URLEncoder turns the space into "+"; an empty relative path gives "/fsm//x+y.txt".
		String path = getRelativePath();
		String name = getInputFile().getName();
		//
		path = path.replace('\\', '/');
		// define the uri of the request as the uri of the input file
		// with the configured prefix and the relative path prefix
		String uri = getURIPrefix() + "/" + path + "/" + URLEncoder.encode(name);
		return uri;
	}

	@Override
	protected void defineParameters(java.util.Map map) {
		// Walks up from the input file's parent, collecting each directory name but not the root,
		// whose parent is null. For /data/in/sub/f.txt the list is [sub, in, data], so PATH[-1] is
		// sub, PATH[1] is data, and PATH[3] is sub.
		super.defineParameters(map);
		java.util.Vector vector = new java.util.Vector();
		String path = getInputFile().getParent();
		File pathFile;
		while (true) {
			pathFile = new File(path);
			path = pathFile.getParent();
			if (path == null) {
				break;
			}
			vector.addElement(pathFile.getName());
		}
		//
		for (int i = 1; i <= vector.size(); i++) {
			map.put("PATH[-" + i + "]", vector.elementAt(i - 1));
			map.put("PATH[" + i + "]", vector.elementAt(vector.size() - i));
		}
		// FILE* and WORK* keys describe the master, which may have moved to the temp dir; INPUT*
		// keys always describe the original input file.
		File file = getFileGroup().getMaster();
		map.put("FILEPATH", file.getPath());
		map.put("FILENAME", file.getName());
		map.put("FILEBASENAME", FileTools.getBaseName(file));
		map.put("FILEEXTENSION", FileTools.getExtension(file));
		map.put("WORKFILEPATH", file.getPath());
		map.put("WORKFILENAME", file.getName());
		map.put("WORKFILEBASENAME", FileTools.getBaseName(file));
		map.put("WORKFILEEXTENSION", FileTools.getExtension(file));
		map.put("INPUTFILEPATH", getInputFile().getPath());
		map.put("INPUTFILENAME", getInputFile().getName());
		map.put("INPUTFILEBASENAME", FileTools.getBaseName(getInputFile()));
		map.put("INPUTFILEEXTENSION", FileTools.getExtension(getInputFile()));
		//
		if (StringTools.isEmpty(getRelativePath())) {
			map.put("RELATIVEPATH", "");
		} else {
			map.put("RELATIVEPATH", getRelativePath() + "/");
		}
		// retro
		map.put("workfile", new FilenameResolver(file));
		map.put("inputfile", new FilenameResolver(getInputFile()));
		map.put("relativepath", getRelativePath());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode use only the input file, so two events for one file are equal
		// whatever their attachments or packet.
		if (obj instanceof FSMFileFoundEvent) {
			return ((FSMFileFoundEvent) obj).getInputFile().equals(
					getInputFile());
		}
		return false;
	}

	protected java.util.List<FileSnapshot> getAttachmentSnapshots() {
		return attachmentSnapshots;
	}

	@Override
	public File getErrorDir() {
		return errorDir;
	}

	@Override
	public String getErrorFileName() {
		return errorFileName;
	}

	@Override
	public String getErrorFileNameCollision() {
		return errorFileNameCollision;
	}

	public int getEventLength() {
		return (int) getFileGroup().getMaster().length();
	}

	public FileGroup getFileGroup() {
		return fileGroup;
	}

	public File getInputDir() {
		return inputDir;
	}

	public File getInputFile() {
		return inputSnapshot.getFile();
	}

	protected FileSnapshot getInputSnapshot() {
		return inputSnapshot;
	}

	@Override
	public String getLabel() {
		// Example: super label "E1" and master "a.txt" give "E1-'a.txt'".
		return super.getLabel() + "-'"
				+ getFileGroup().getMaster().getName() + "'";
	}

	public File getOutputDir() {
		return outputDir;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public String getOutputFileNameCollision() {
		return outputFileNameCollision;
	}

	public FSMPacket getPacket() {
		return packet;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public String getRequestedSessionId() {
		return myEventSource().getSessionId();
	}

	public File getResponseFile() throws java.io.IOException {
		if (responseFile == null) {
			responseFile = createResponseFile();
		}
		return responseFile;
	}

	public String getResponseFileName() {
		return responseFileName;
	}

	public String getResponseFileNameCollision() {
		return responseFileNameCollision;
	}

	protected String getTempFileName() {
		// Resolved with ExpressionEvaluator in taskStartedOnce; the file keeps its name under a
		// directory given by system.uniquetime.
		return "${system.uniquetime}/${file.name}";
	}

	@Override
	public int hashCode() {
		return getInputFile().hashCode();
	}

	/**
	 * @see de.obvara.tools.event.IEvent#isAvailable()
	 */
	@Override
	public boolean isAvailable() {
		// Available only if every attachment snapshot and the input snapshot are available; one
		// unavailable attachment is enough to return false.
		if (getAttachmentSnapshots() != null) {
			for (FileSnapshot snapshot : getAttachmentSnapshots()) {
				if (!snapshot.isAvailable()) {
					return false;
				}
			}
		}
		return getInputSnapshot().isAvailable();
	}

	/**
	 * @see de.obvara.tools.event.IEvent#isChanged()
	 */
	@Override
	public boolean isChanged() {
		// True as soon as any attachment or the input has changed.
		if (getAttachmentSnapshots() != null) {
			for (FileSnapshot snapshot : getAttachmentSnapshots()) {
				if (snapshot.isChanged()) {
					return true;
				}
			}
		}
		return getInputSnapshot().isChanged();
	}

	@Override
	protected boolean isDeleteAttachments() {
		// Attachments are deleted exactly when the delete-immediately flag is set.
		return isDeleteImmediately();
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

	@Override
	protected boolean isHandleEventOk() {
		// Marker, log and transparent events skip handling.
		return !isSystemEvent() && !isTransparentEvent();
	}

	protected boolean isKeepLastModified() {
		return keepLastModified;
	}

	public boolean isLogEvent() {
		return logEvent;
	}

	/**
	 * Answer true if the input file is lost.
	 * 
	 * @return
	 */
	@Override
	public boolean isLost() {
		return getInputSnapshot().isLost();
	}

	public boolean isMarkerEvent() {
		return markerEvent;
	}

	@Override
	public boolean isRetry() {
		// System events are never retried, whatever the base class decides.
		if (isSystemEvent()) {
			return false;
		}
		return super.isRetry();
	}

	/**
	 * A system event does not have an associated request/response stuff
	 * 
	 * @return
	 */
	public boolean isSystemEvent() {
		return markerEvent || logEvent;
	}

	@Override
	protected boolean isTerminateDeferred() {
		// Deferral is decided for the whole packet, not per event.
		return getPacket().isTerminateDeferred();
	}

	@Override
	protected boolean isTerminateError() {
		/**
		 * if it is an event in a packet that failed globally, the event - or all
		 * other packets with still running events - has an error
		 */
		if (getPacket().isGlobalErrorHandling() && getPacket().isFailed()) {
			return true;
		}
		return super.isTerminateError();
	}

	public boolean isTransparentEvent() {
		return transparentEvent;
	}

	protected void moveFileGroup(File targetDir, String targetName,
			String targetCollisionName) throws java.io.IOException,
			CollisionException {
		//
		if (targetDir == null || StringTools.isEmpty(targetName)) {
			if (!isLogEvent()) {
				if (isDeleteImmediately()) {
					FileTools.delete(getFileGroup().getMaster());
				}
			}
			return;
		}
		//
		targetName = translateLegacy(targetName);
		// Collision checking is asked for only when a fallback name exists; on CollisionException
		// the move is repeated with the fallback name and checking off.
		boolean collision = !StringTools.isEmpty(targetCollisionName);
		// "event" resolves to this event's expression evaluator; other names fall through to the
		// global evaluator.
		MapResolver event = new MapResolver().define("event",
				getExpressionEvaluator());
		ScopedResolver scoped = ScopedResolver.create(event,
				ExpressionEvaluator.get());
		try {
			getFileGroup().move(targetDir, targetName, scoped,
					isDeleteImmediately(),
					isDeleteSubdirectories() || myEventSource().getTempDir() != null,
					isKeepLastModified(), collision);
		} catch (CollisionException e) {
			targetCollisionName = translateLegacy(targetCollisionName);
			getFileGroup().move(targetDir, targetCollisionName, scoped,
					isDeleteImmediately(),
					isDeleteSubdirectories() || myEventSource().getTempDir() != null,
					isKeepLastModified(), false);
		}
	}

	protected FSMListener myEventSource() {
		return (FSMListener) getEventSource();
	}

	public void setLogEvent(boolean logEvent) {
		this.logEvent = logEvent;
	}

	public void setMarkerEvent(boolean markerEvent) {
		this.markerEvent = markerEvent;
	}

	public void setTransparentEvent(boolean transparentEvent) {
		this.transparentEvent = transparentEvent;
	}

	@Override
	protected void taskFinally() {
		super.taskFinally();
		// The log is detached after the base cleanup, so that cleanup still writes to the packet
		// log.
		getPacket().detachLog();
	}

	@Override
	protected void taskStartedAlways() throws java.io.IOException {
		// Attaching first sends the base start-up logging to the packet log; the group's
		// attachments are then registered with AttachmentTools for processing.
		getPacket().attachLog();
		super.taskStartedAlways();
		AttachmentTools.addAttachments(getFileGroup().getAttachments());
	}

	@Override
	protected void taskStartedOnce() throws java.io.IOException {
		//
		String tempName = getTempFileName();
		File tempDir = myEventSource().getTempDir();
		if (tempDir != null) {
			// Moved with delete-immediately on and no collision check; afterwards the master, the
			// input stream and the WORK* parameters all refer to the temp copy.
			getFileGroup().move(tempDir, tempName, ExpressionEvaluator.get(),
					true, isDeleteSubdirectories(), isKeepLastModified(), false);
		}
		super.taskStartedOnce();
	}

	@Override
	protected void terminateDeferredFinally() {
		/**
		 * check if we are deferring in the packet that contains the log event.
		 * If the log is the last one in the packet, restore a live attached log
		 * temporarily to syncronize the packet log file.
		 */
		if (getFileGroup().getMaster().equals(getPacket().getLogFile())) {
			// in fact this is already the input log file
			getPacket().setLogFile(getFileGroup().getMaster());
			getPacket().initLog();
		}
		super.terminateDeferredFinally();
		getPacket().detachLog();
	}

	@Override
	protected void terminateDeferredInit() {
		// Order matters: attach the packet log, then destroy it if this event carries it; the
		// finally step rebuilds it.
		super.terminateDeferredInit();
		getPacket().attachLog();
		if (getFileGroup().getMaster().equals(getPacket().getLogFile())) {
			// remove the log and reconstruct at the end of processing
			getPacket().destroyLog();
		}
	}

	@Override
	protected void terminateDiscardedFinally() {
		super.terminateDiscardedFinally();
		// A discarded event is taken out of its packet.
		getPacket().removeEvent(this);
	}

	@Override
	protected void terminateFinallyFinally() {
		super.terminateFinallyFinally();
		// After each final termination the packet checks whether it can clean up.
		getPacket().checkCleanup();
	}

	@Override
	protected void terminateFinallyPrepare() {
		super.terminateFinallyPrepare();
		// refresh the attachments of the FileGroup from the current
		// attachments
		Attachment[] attachments = AttachmentTools.getAttachments();
		getFileGroup().getAttachments().clear();
		getFileGroup().getAttachments().addAll(Arrays.asList(attachments));
	}

	@Override
	protected void terminateFinallyRegister() {
		// Hands deferral to the packet instead of calling the base implementation.
		getPacket().terminateDeferred(this);
	}

	@Override
	protected void terminateProcessedCancelled() throws java.io.IOException {
		// A cancelled event goes to the error dir only if it was fully computed; otherwise its
		// files stay where they are.
		if (isComputed()) { // fully processed?
			moveFileGroup(getErrorDir(), getErrorFileName(),
					getErrorFileNameCollision());
		}
	}

	@Override
	protected void terminateProcessedError() throws java.io.IOException {
		moveFileGroup(getErrorDir(), getErrorFileName(),
				getErrorFileNameCollision());
	}

	@Override
	protected void terminateProcessedFinally() {
		/**
		 * check if we are destroying the packet that contains the log event. If
		 * the log is the last one in the packet, restore a live attached log
		 * temporarily to syncronize the packet log file.
		 */
		if (getFileGroup().getMaster().equals(getPacket().getLogFile())) {
			// in fact this is already the input log file
			getPacket().setLogFile(getFileGroup().getMaster());
			// Same log rebuild as in terminateDeferredFinally, before the event is removed from
			// the packet.
			getPacket().initLog();
		}
		super.terminateProcessedFinally();
		getPacket().removeEvent(this);
	}

	@Override
	protected void terminateProcessedInit() {
		super.terminateProcessedInit();
		// The log is destroyed here and rebuilt in terminateProcessedFinally.
		if (getFileGroup().getMaster().equals(getPacket().getLogFile())) {
			// remove the log and reconstruct at the end of processing
			getPacket().destroyLog();
		}
	}

	@Override
	protected void terminateProcessedSuccess() throws CollisionException,
			java.io.IOException {
		File outputDir = getOutputDir();
		String outputFileName = getOutputFileName();
		String outputFileNameCollision = getOutputFileNameCollision();
		// When discarding input, a temporary group holding the master and the input-flagged
		// attachments is deleted before the full group is moved to the output dir.
		if (isDiscardInput()) {
			FileGroup group = new FileGroup(getFileGroup().getRoot(),
					getFileGroup().getMaster());
			for (Attachment attachment : new ArrayList<Attachment>(
					getFileGroup().getAttachments())) {
				Boolean input = (Boolean) attachment.getAttribute(ATTR_INPUT);
				if (input != null && input.booleanValue()) {
					group.getAttachments().add(attachment);
				}
			}
			group.delete();
		}
		moveFileGroup(outputDir, outputFileName, outputFileNameCollision);
	}

	/**
	 * Translate legacy style template names into the current style.
	 * 
	 * @param name
	 * @return
	 */
	protected String translateLegacy(String name) {
		// Maps each legacy name to its current form, for example event.params.INPUTFILENAME to
		// file.name, before TemplateEvaluator rewrites the template.
		Map map = new HashMap();
		map.put("event.params.INPUTFILENAME", "file.name");
		map.put("event.params.INPUTFILEBASENAME", "file.basename");
		map.put("event.params.INPUTFILEEXTENSION", "file.extension");
		name = TemplateEvaluator.translate(name, map);
		return name;
	}

	@Override
	protected void writeEvent(java.io.OutputStream out)
			throws java.io.IOException {
		// Copies the master into out; the input stream is closed in finally even if the copy
		// fails.
		InputStream in = createInputStream();
		try {
			StreamTools.copyStream(in, false, out, false);
		} finally {
			StreamTools.close(in);
		}
	}

}
