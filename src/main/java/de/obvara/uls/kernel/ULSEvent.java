package de.obvara.uls.kernel;

import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * An event triggered by some listener, executed as an {@link AbstractFutureTask}.
 * 
 * Execution of the task:
 * 
 *  <ul>
 *    <li><code>taskStarted</code> - invokes <code>taskStartedOnce</code> on the first start
 *        and <code>taskStartedAlways</code> on every start.</li>
 *    <li><code>compute</code> - forwards the event to the event source for handling.</li>
 *    <li><code>taskFailed</code> - invokes <code>terminateCancelled</code> if the task was
 *        cancelled, <code>terminateFailed</code> otherwise.</li>
 *    <li><code>taskFinally</code> - if the task is retried, the event source is notified,
 *        otherwise the termination is started. <code>terminateFinallyFinally</code> is always
 *        invoked.</li>
 *  </ul>
 * 
 * Termination of the task:
 * 
 * <ul>
 *   <li><code>terminateFinallyPrepare</code> - pure callback.</li>
 *   <li><code>terminateFinallyRegister</code> - invoked if termination is deferred, see
 *       {@link #isTerminateDeferred()}. Deferred termination is done by
 *       <code>terminateDeferred</code>.</li>
 *   <li><code>terminateFinallyProcessed</code> - invoked if termination is not deferred. The
 *       order of processing is <code>terminateProcessedInit</code>, then</li>
 *     <ul>
 *       <li><code>terminateProcessedError</code> or</li>
 *       <li><code>terminateProcessedSuccess</code>, then</li>
 *       <li><code>terminateProcessedFinally</code> - default behaviour is to
 *           delete all attachments. You may overwrite to change</li>
 *     </ul>
 *   <li><code>terminateFinallyFinally</code> - internal cleanup steps happen here</li>
 * </ul>
 */
public abstract class ULSEvent extends AbstractFutureTask {
	private static final ILogger Log = PACKAGE.Log;

	private final ULSListener eventSource;
	private boolean initialized = false;
	private String remoteAddr = "0.0.0.0";
	private String remoteHost = "0.0.0.0";
	private ULSRequest request = null;
	private IStringEvaluator expressionEvaluator;
	private ULSResponse response = null;
	private String serverName = "";
	private int serverPort = 0;
	/**
	 * Counts from 1; willRetry increments it before each retry.
	 */
	private int attempt = 1;
	/**
	 * Reset to 200 on every start in taskStartedAlways.
	 */
	private int status = 200;

	protected ULSEvent(ULSListener eventSource) {
		super();
		this.eventSource = eventSource;
	}

	@Override
	protected Object compute() throws Exception {
		if (isHandleEventOk()) {
			getEventSource().handleEvent(this);
		}
		return null;
	}

	protected IStringEvaluator createExpressionEvaluator() {
		return new ULSEventResolver(this);
	}

	/**
	 * Resolve a file under given directory, the file name may be a template. Missing parent
	 * directories are created.
	 * 
	 * @throws IOException
	 *             If no file can be written.
	 */
	public File createFile(File parentDirectory, String requestedFile) throws IOException {
		// A template that fails to evaluate is used as given.
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args args = Args.create();
		args.put("event", getExpressionEvaluator());
		try {
			requestedFile = (String) evaluator.evaluate(requestedFile, args);
		} catch (Exception e) {
			// tolerate template problems
		}
		File newDestination = FileTools.resolvePath(parentDirectory, FileTools.trimPath(requestedFile));
		// Canonical paths are compared, so "../" segments or links leading outside the parent are
		// rejected.
		if (parentDirectory != null && !isInsideDirectory(parentDirectory, newDestination)) {
			throw new IOException("file '" + newDestination.getPath() + "' is not located in '"
					+ parentDirectory.getPath() + "'");
		}
		// Parent directories are created before the file is returned; the file itself is not
		// created.
		File dir = newDestination.getParentFile();
		if (dir != null) {
			FileTools.checkDirectory(dir, true, true, true);
		}
		Log.debug("{} created file '{}'", getLabel(), newDestination.getAbsolutePath()); //$NON-NLS-1$
		return newDestination;
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(directoryPath)) {
			return true;
		}
		// The separator prevents "/a/bc" from matching directory "/a/b".
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath = directoryPath + File.separator;
		}
		return filePath.startsWith(directoryPath);
	}

	/**
	 * Create the inputstream for this event if possible.
	 *
	 * @return
	 * @throws IOException
	 */
	abstract protected InputStream createInputStream() throws IOException;

	abstract protected ULSRequest createRequest();

	abstract protected ULSResponse createResponse();

	protected void defineParameters(Map parameters) {
		// Exposes whether another attempt is allowed.
		parameters.put("mayRetry", mayRetry());
	}

	/**
	 * The discard operation terminates the event without processing it.
	 */
	final public void discard() {
		// try
		{
			try {
				terminateDiscardedFinally();
			} catch (Exception e) {
				Log.warn("{} event termination after processing failed", getLabel(), e); //$NON-NLS-1$
			}
		}
		// finally
		{
			try {
				terminateFinallyFinally();
			} catch (Exception e) {
				Log.warn("{} event cleanup failed", getLabel(), e); //$NON-NLS-1$
			}
		}
	}

	public int getAttempt() {
		return attempt;
	}

	public File getErrorDir() {
		return null;
	}

	public String getErrorFileName() {
		return "${system.counter}.error";
	}

	public String getErrorFileNameCollision() {
		return null;
	}

	protected ULSListener getEventSource() {
		return eventSource;
	}

	public IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public ULSRequest getRequest() {
		if (request == null) {
			request = createRequest();
		}
		return request;
	}

	public ULSResponse getResponse() {
		if (response == null) {
			response = createResponse();
		}
		return response;
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public int getStatus() {
		return status;
	}

	public String getURIPrefix() {
		return getEventSource().getUriPrefix();
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isChanged() {
		return false;
	}

	protected boolean isDeleteAttachments() {
		return true;
	}

	/**
	 * If an event handler must be invoked for this event.
	 * 
	 */
	protected boolean isHandleEventOk() {
		return true;
	}

	public boolean isLost() {
		return false;
	}

	public boolean isRetry() {
		// Only status 503 leads to a retry, and only within the retry count.
		if (getStatus() != HttpServletResponse.SC_SERVICE_UNAVAILABLE) {
			return false;
		}
		return mayRetry();
	}

	protected boolean isTerminateCancelled() {
		return isCancelled();
	}

	protected boolean isTerminateDeferred() {
		return false;
	}

	protected boolean isTerminateError() {
		return isFailed();
	}

	/**
	 * Whether another attempt is allowed by the retry count of the event source. A retry count
	 * of -1 allows unlimited attempts.
	 * 
	 * @return
	 */
	@SuppressWarnings("boxing")
	protected boolean mayRetry() {
		int retryCount = getEventSource().getRetryCount();
		if (retryCount == -1) {
			return true;
		}
		// With retryCount 2, attempts 1 and 2 may retry and attempt 3 is the last.
		return getAttempt() < (retryCount + 1);
	}

	public void setAttempt(int attempt) {
		this.attempt = attempt;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected void taskFailed() {
		super.taskFailed();
		if (isCancelled()) {
			terminateCancelled();
		} else {
			terminateFailed();
		}
	}

	@Override
	protected void taskFinally() {
		super.taskFinally();
		// A retried event skips termination but still runs terminateFinallyFinally, so request,
		// response and attachments are released before the next attempt.
		if (isRetry()) {
			willRetry();
			getEventSource().taskRetry(this);
		} else {
			// try
			{
				terminateFinallyPrepare();
				if (isTerminateDeferred()) {
					terminateFinallyRegister();
					// don't process further
				} else {
					// process cleanup immediately
					terminateFinallyProcessed();
				}
			}
		}
		// finally
		{
			try {
				terminateFinallyFinally();
			} catch (Exception e) {
				Log.warn("{} event cleanup failed", getLabel(), e); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected void taskStarted() throws Exception {
		super.taskStarted();
		// taskStartedOnce runs only on the first attempt; taskStartedAlways on every attempt,
		// including retries.
		if (initialized) {
			taskStartedAlways();
		} else {
			initialized = true;
			taskStartedOnce();
			taskStartedAlways();
		}
	}

	protected void taskStartedAlways() throws IOException {
		status = HttpServletResponse.SC_OK;
		// Clearing forces fresh request and response objects for each attempt.
		this.request = null;
		this.response = null;

		ULSRequest request = getRequest();
		request.prepare();

		ULSResponse response = getResponse();
		response.prepare();

		// The pair is linked only after both are prepared.
		request.setResponse(response);
		response.setRequest(request);
		AttachmentTools.attach();
	}

	protected void taskStartedOnce() throws IOException {
		//
	}

	protected void terminateCancelled() {
		//
	}

	/**
	 * Deferred termination of a task looks like this:
	 * <ul>
	 *   <li><code>terminateDeferredInit</code> is always called first
	 *   <li><code>terminateDeferredError</code> if the task execution terminated with an error
	 *   <li><code>terminateDeferredSuccess</code> if the task has been successfully executed
	 *   <li><code>terminateDeferredFinally</code> is always called. Default is to remove all 
	 *       attachments.</li>
	 * </ul>
	 */
	final public void terminateDeferred() {
		Log.info("{} event termination", getLabel());//$NON-NLS-1$ 
		// try
		{
			try {
				terminateDeferredInit();
			} catch (Exception e) {
				Log.warn("{} event deferred termination failed", getLabel(), e); //$NON-NLS-1$
			}
		}
		// finally
		{
			// A failed task takes the error path; a cancelled, not computed task gets neither
			// error nor success.
			if (isTerminateError()) {
				{
					try {
						terminateDeferredError();
					} catch (Exception e) {
						Log.warn("{} event deferred termination failed", getLabel(), e); //$NON-NLS-1$
					}
				}
			} else if (isComputed()) {
				{
					try {
						terminateDeferredSuccess();
					} catch (Exception e) {
						Log.warn("{} event deferred termination failed", getLabel(), e); //$NON-NLS-1$
					}
				}
			}
		}
		// finally (outer)
		{
			try {
				terminateDeferredFinally();
			} catch (Exception e) {
				Log.warn("{} event deferred termination failed", getLabel(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Deferred termination of a cancelled task.
	 * 
	 * @throws IOException
	 */
	protected void terminateDeferredCancelled() throws IOException {
		terminateProcessedCancelled();
	}

	protected void terminateDeferredError() throws IOException {
		terminateProcessedError();
	}

	protected void terminateDeferredFinally() {
		terminateProcessedFinally();
	}

	protected void terminateDeferredInit() {
		terminateProcessedInit();
	}

	protected void terminateDeferredSuccess() throws IOException {
		terminateProcessedSuccess();
	}

	protected void terminateDiscardedFinally() {
		//
	}

	/**
	 * The task did fail.
	 */
	protected void terminateFailed() {
		// Only objects already created are told of the error; none are created here.
		if (response != null) {
			response.handleError(getException());
		}
		if (request != null) {
			request.handleError(getException());
		}
		Log.warn("{} failed "
				+ "({})", getLabel(), ExceptionTools.getMessage(getException()), getException()); //$NON-NLS-1$ //$NON-NLS-2$
		// The event source is notified after request and response have handled the error.
		getEventSource().handleError(this, getException());
	}

	protected void terminateFinallyFinally() {
		if (response != null) {
			try {
				response.terminate();
			} catch (Exception e) {
				//
			}
		}
		if (request != null) {
			try {
				request.terminate();
			} catch (Exception e) {
				//
			}
		}
		// Detach runs last and even if terminating request or response throws.
		AttachmentTools.detach();
	}

	/**
	 * Invoked before the termination of the task is processed or registered.
	 */
	protected void terminateFinallyPrepare() {
		//
	}

	/**
	 * Terminate a task that executed successfully or with error.
	 */
	public final void terminateFinallyProcessed() {
		Log.info("{} event termination", getLabel());//$NON-NLS-1$ 
		// try
		{
			try {
				terminateProcessedInit();
			} catch (Exception e) {
				Log.warn("{} event termination failed", getLabel(), e); //$NON-NLS-1$
			}
		}
		// finally
		{
			// Each step catches its own exception, so a failing step never skips the later ones.
			if (isTerminateError()) {
				{
					try {
						terminateProcessedError();
					} catch (Exception e) {
						Log.warn("{} event termination failed", getLabel(), e); //$NON-NLS-1$
					}
				}
			} else if (isComputed()) {
				{
					try {
						terminateProcessedSuccess();
					} catch (Exception e) {
						Log.warn("{} event termination failed", getLabel(), e); //$NON-NLS-1$
					}
				}
			}
		}
		// finally (outer)
		{
			try {
				terminateProcessedFinally();
			} catch (Exception e) {
				Log.warn("{} event termination failed", getLabel(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Register for deferred termination.
	 * 
	 */
	protected void terminateFinallyRegister() {
		//
	}

	protected void terminateProcessedCancelled() throws IOException {
		//
	}

	protected void terminateProcessedError() throws IOException {
		//
	}

	protected void terminateProcessedFinally() {
		if (isDeleteAttachments()) {
			// Deletes the attachments collected for this event after processing.
			FileAttachmentTools.deleteAttachments(Arrays.asList(AttachmentTools.getAttachments()));
		}
	}

	/**
	 * Initialize termination.
	 * <p>
	 * The method is called before either
	 * <ul>
	 * <li>{@link #terminateProcessedError()} in case of a task error
	 * <li>{@link #terminateProcessedSuccess()} in case of a task success
	 * </ul>
	 */
	protected void terminateProcessedInit() {
		//
	}

	protected void terminateProcessedSuccess() throws IOException {
		//
	}

	protected void willRetry() {
		attempt++;
	}

	/**
	 * write the event in a file with the given name.
	 * 
	 * @param file
	 *            The file used.
	 * 
	 * @throws FileNotFoundException
	 */
	protected void writeEvent(File file) throws FileNotFoundException, IOException {
		FileOutputStream fos = null;
		try {
			// try
			{
				Log.info("{} write file '{}' ...", getLabel(), file); //$NON-NLS-1$
				// IOExceptions, including from opening the file, are logged and thrown to
				// the caller.
				fos = new FileOutputStream(file);
				writeEvent(fos);
				Log.trace("{} write file '{}' finished", getLabel(), file); //$NON-NLS-1$
			}
		} catch (IOException e) {
			Log.warn("{} write file '{}' failed", getLabel(), file, e); //$NON-NLS-1$
			throw e;
		} finally {
			// finally
			{
				StreamTools.close(fos);
			}
		}
	}

	/**
	 * write the event to the given output stream.
	 * 
	 * @param out
	 * @throws IOException
	 */
	abstract protected void writeEvent(OutputStream out) throws IOException;
}
