package de.obvara.batch.kernel;

import de.obvara.tools.component.ComponentInternalException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.AbstractMonitor;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.IHandler;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A BatchRun is a "executable" batch instance. It always is derived from a batch
 * and applied to the attributes and configuration given by this batch.
 * 
 * The BatchRun can be started, stopped, suspended, resumed, etc. It also
 * provides part of the data (e.g. attributes) that are relevant for
 * executing the process.
 * 
 * To execute an instance of {@link BatchRun} simply use {@link #start()}.
 * 
 */
public class BatchRun extends BatchElement implements IStringEvaluator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String BATCHMONITORNAME = "BatchMonitor";
	public static final String VARPREFIX_RUN = "run";
	public static final String VARPREFIX_ATTRIBUTES = "attributes";

	public static final String VAR_START = "start";

	/**
	 * Plain Object instances used only by identity as keys for triggerChanged, one for destination
	 * map changes and one for state changes.
	 */
	private static final Object ATTR_DESTINATIONS = new Object();

	private static final Object ATTR_STATE = new Object();

	private Batch batch;

	private int sequenceNumber;

	private IArgs args;

	private long start;

	private BatchRunState state;

	private List<IBatchTarget> targets;

	private IHandler logHandler;

	private IMonitor monitor;

	/**
	 * Defaults to the run itself, so start() returns this run unless setResult() is called with
	 * something else.
	 */
	private Object result = this;

	private Map<String, IBatchDestination> destinations;

	/**
	 * Created by open() and set back to null by close(), so hasNext() and getNext() can only be
	 * used between those two calls.
	 */
	private Iterator<IBatchTarget> todoIterator;

	/**
	 * Looked up in initialize(); open() later removes selected from the map, but this field still
	 * refers to it and getTotalItemCount() reads it while the run is INITIALIZED.
	 */
	private IBatchDestination destinationSelected;

	private IBatchDestination destinationTodo;

	private IBatchDestination destinationError;

	private File logFile;

	private BatchException exception;

	/**
	 * Polled by checkStep(); AtomicBoolean makes a set() from another thread visible to the
	 * polling loop, and the same holds for the stop flag below.
	 */
	private AtomicBoolean suspend = new AtomicBoolean(false);

	private AtomicBoolean stop = new AtomicBoolean(false);

	private int progressPercentile = 0;

	private String progressText = "";

	private ILocatorFactory locatorFactory;

	protected BatchRun(Batch batch, IArgs args) throws BatchException {
		super();
		this.batch = batch;
		this.args = args;
		// The sequence number is drawn from the batch and the start time recorded when the run is
		// constructed, not when start() runs; getLabel() shows both.
		this.sequenceNumber = batch.getNextSequenceNumber();
		this.start = System.currentTimeMillis();
		try {
			// The declaration block is applied twice, first to the args and then to this run's
			// attributes; a declaration failure in either step surfaces as BatchException and no
			// run is constructed.
			new ArgumentDeclarator(true, true).apply(batch.getDeclarationBlock(),
					args);
		} catch (DeclarationException e) {
			throw new BatchException(e);
		}
		try {
			new BatchAttributeDeclarator().apply(batch.getDeclarationBlock(),
					this);
		} catch (DeclarationException e) {
			throw new BatchException(e);
		}

		// copy all args into attributes
		for (Iterator addressIterator = this.args.bindings(); addressIterator
				.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) addressIterator.next();
			// Only named bindings become attributes, and because this runs after the attribute
			// declarator, an arg value is the last one set under its name.
			if (binding.getName() != null) {
				setAttribute(binding.getName(), binding.getValue());
			}
		}
		setState(BatchRunState.NEW);
	}

	protected void addDestination(IBatchDestination destination) {
		// Keyed by name, so a destination with a name already present replaces the earlier one;
		// the change notification fires in either case.
		destinations.put(destination.getName(), destination);
		triggerChanged(ATTR_DESTINATIONS, null, null);
	}

	protected boolean begin() throws BatchException {
		try {
			Log.info("{} begin", getLogPrefix());
			// The batch may refuse to begin, which leaves ABORT_BEGIN and makes start() skip the
			// loop while still calling end() and close(); an exception is handed to error(), whose
			// answer becomes the return value.
			if (getBatch().begin(this)) {
				return true;
			}
			Log.info("{} begin denied", getLogPrefix());
			setState(BatchRunState.ABORT_BEGIN);
			return false;
		} catch (Exception e) {
			return error(null, e);
		}
	}

	protected boolean checkStep() throws BatchException {
		// Returns false at once after stop(). While suspended it sleeps in 100 ms slices and
		// rechecks the stop flag each time, so stop() also ends a suspension; an interrupt ends
		// the wait and returns false, which callers treat like a stop.
		if (stop.get()) {
			return false;
		}
		while (suspend.get()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
			if (stop.get()) {
				return false;
			}
		}
		return true;
	}

	protected void close() throws BatchException {
		if (destinationTodo != null) {
			// the source hasn't been deleted yet, it is time to do this
			if (destinationTodo.isCopySource()) {
				destinationTodo.delete();
			}
		}
		if (monitor != null) {
			monitor.reset();
		}
		Log.info("{} close", getLogPrefix());
		if (logHandler != null) {
			// The handler was added to the root logger by createLogHandler(); it is removed before
			// being closed so no further records are sent to the run's file.
			LogTools.getLogger("").removeHandler(logHandler);
			logHandler.close();
		}
		logHandler = null;
		todoIterator = null;
	}

	protected void createDestinations() throws BatchException {
		// The four fixed destinations are created first; selected is given no path template and
		// has both source deletion and source copying turned off.
		BatchDestinationTemplate selectedTemplate = getBatch()
				.createDestinationTemplate("selected");
		selectedTemplate.setPathTemplate(null);
		selectedTemplate.setDeleteSource(false);
		selectedTemplate.setCopySource(false);
		addDestination(new BatchDestination(this, selectedTemplate));

		BatchDestinationTemplate todoTemplate = getBatch()
				.createDestinationTemplate("todo");
		addDestination(new BatchDestination(this, todoTemplate));

		BatchDestinationTemplate okTemplate = getBatch()
				.createDestinationTemplate("ok");
		addDestination(new BatchDestination(this, okTemplate));

		BatchDestinationTemplate errorTemplate = getBatch()
				.createDestinationTemplate("error");
		addDestination(new BatchDestination(this, errorTemplate));

		// Destination templates configured on the batch are added last, so one with the same
		// destination name as a fixed destination replaces it in the map.
		for (BatchDestinationTemplate template : getBatch()
				.getDestinationTemplates()) {
			addDestination(new BatchDestination(this, template));
		}
	}

	protected File createLogFile() throws BatchException {
		String logFileTemplate = getBatch().getLogFileTemplate();
		String logFileName;
		try {
			// The template is expanded through this run's evaluator, so it can use the "batch" and
			// "run" variables; the resulting name is then resolved against the batch's resolved
			// path.
			logFileName = expand(logFileTemplate);
		} catch (EvaluationException e) {
			throw new BatchException("Can't expand 'logfile'", e);
		}
		File logFile = FileTools.resolvePath(getBatch().getPathResolved(),
				logFileName);
		// Only the parent directories are made here; a log file that already exists is left as it
		// is.
		if (!logFile.exists()) {
			if (logFile.getParentFile() != null) {
				logFile.getParentFile().mkdirs();
			}
		}
		return logFile;
	}

	protected void createLogHandler() throws BatchException {
		File logFile = getLogFile();
		// With no log file, no handler is created, logHandler stays null and close() skips it.
		if (logFile != null) {
			try {
				IFileHandlerFactory handlerFactory = (IFileHandlerFactory) Yalf.get().getFactory(
						IFileHandler.class);
				handlerFactory.setFilename(logFile.getAbsolutePath());
				handlerFactory
						.setPattern("[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t] %msg%n%rEx");
				logHandler = handlerFactory.createHandler();
				// Added to the root logger, so records from any logger go to the run's file until
				// close() removes the handler.
				LogTools.getLogger("").addHandler(logHandler);
			} catch (Exception e) {
				throw new BatchException("can't open log file", e);
			}
		}
	}

	/**
	 * One target per source template, in template order; with no templates the list is empty and
	 * initialize() stages nothing.
	 */
	protected List<IBatchTarget> createTargets() throws BatchException {
		List<BatchSourceTemplate> templateList = getBatch()
				.getSourceTemplates();
		List<IBatchTarget> created = new ArrayList<IBatchTarget>();
		for (BatchSourceTemplate template : templateList) {
			created.add(template.createTarget(this));
		}
		return created;
	}

	@Override
	protected void customizeResolver(MapResolver resolver) {
		super.customizeResolver(resolver);
		resolver.put("batch", getBatch());
		resolver.put(VARPREFIX_RUN, this);
	}

	protected void end() throws BatchException {
		// Called from a finally block in start(), so it runs after the loop whether the loop
		// completed, stopped or threw; a failure is only reported through error(), and its answer
		// is ignored.
		try {
			Log.info("{} end", getLogPrefix());
			getBatch().end(this);
		} catch (Exception e) {
			// we log the error but don't stress it
			error(null, e);
		}
	}

	/**
	 * Hook called after each transfer with the source and the transferred result; it does nothing
	 * here, and any exception it throws sends the item to the error destination.
	 */
	public void ensureEqual(IBatchTarget t1, IBatchTarget t2)
			throws BatchException {
	}

	protected boolean error(IBatchTarget target, Exception e)
			throws BatchException {
		// Known reasons are logged as warnings without a stack trace, others as severe with it. A
		// given target is marked ERROR and keeps any earlier reason. The batch's error callback
		// decides the outcome: true means carry on, false means abort.
		if (ExceptionTools.isKnownReason(e)) {
			Log.warn("{} warning '{}'", getLogPrefix(), ExceptionTools.getMessage(e));
		} else {
			Log.severe("{} error '{}'", getLogPrefix(), ExceptionTools.getMessage(e), e);
		}
		if (target != null) {
			target.setState(BatchTargetState.ERROR);
			if (target.getReason() == null) {
				target.setReason("Error '" + e.getMessage() + "'");
			}
		}
		if (!getBatch().error(this, target, e)) {
			Log.info("{} error abort", getLogPrefix());
			return false;
		}
		Log.info("{} error handled", getLogPrefix());
		return true;
	}

	/**
	 * Records the exception and sets ABORT_ERROR, returning the same exception so callers can
	 * write throw exit(e).
	 */
	protected BatchException exit(BatchException e) {
		setState(BatchRunState.ABORT_ERROR);
		this.exception = e;
		return e;
	}

	public IArgs getArgs() {
		return args;
	}

	public Batch getBatch() {
		return batch;
	}

	protected String getDateString() {
		return getDateString(new Date(getStart()));
	}

	public IBatchDestination getDestination(String name) throws BatchException {
		IBatchDestination destination = destinations.get(name);
		if (destination == null) {
			throw new BatchException("unknown destination '" + name + "'");
		}
		return destination;
	}

	protected IBatchDestination getDestinationError() {
		return destinationError;
	}

	public List<IBatchDestination> getDestinations() {
		if (destinations == null) {
			return Collections.emptyList();
		}
		return new ArrayList<IBatchDestination>(destinations.values());
	}

	protected IBatchDestination getDestinationSelected() {
		return destinationSelected;
	}

	protected IBatchDestination getDestinationTodo() {
		return destinationTodo;
	}

	public BatchException getException() {
		return exception;
	}

	@Override
	public String getIconName() {
		return "icons/batchrun";
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchRun.run", "" + getSequenceNumber(), getDateString());
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public ILogger getLog() {
		return Log;
	}

	public File getLogFile() {
		return logFile;
	}

	protected String getLogPrefix() {
		return getBatch().getLogPrefix();
	}

	public IMonitor getMonitor() {
		return monitor;
	}

	protected IBatchTarget getNext() {
		return todoIterator.next();
	}

	public int getProgressPercentile() {
		return progressPercentile;
	}

	public String getProgressText() {
		return progressText;
	}

	public Object getResult() {
		return result;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getStart() {
		return start;
	}

	public BatchRunState getState() {
		return state;
	}

	/**
	 * Return the number of items to be processed.
	 * 
	 * @return 0 if the state is NEW, the count of the "selected" destination
	 *         if the state is INITIALIZED, else the count of the "todo"
	 *         destination.
	 */
	public int getTotalItemCount() {
		if (getState() == BatchRunState.NEW) {
			return 0;
		}
		if (getState() == BatchRunState.INITIALIZED) {
			return getDestinationSelected().getTotalItemCount();
		}
		return getDestinationTodo().getTotalItemCount();
	}

	protected boolean hasNext() {
		return todoIterator.hasNext();
	}

	/**
	 * Execute the "pre-run" phase of a BatchRun. That is, collect items to be
	 * processed and stage them into "selected" destination for counting and
	 * later.
	 * 
	 */
	public void initialize() {
		// Order matters: the map must exist before createDestinations() fills it, and selected
		// must be looked up before select() uses it. An unknown destination name makes
		// getDestination() throw, which ends here as ABORT_ERROR wrapped in the unchecked
		// ComponentInternalException.
		try {
			setLocatorFactory(LocatorFactory.get());

			targets = createTargets();
			destinations = new HashMap<String, IBatchDestination>();
			createDestinations();
			destinationSelected = getDestination("selected");
			destinationTodo = getDestination("todo");
			destinationError = getDestination("error");
			select(getDestinationSelected(), targets);
			// The targets list is emptied once staged; open() reads the children of the selected
			// destination instead.
			targets.clear();
			// Only a NEW run moves to INITIALIZED; a state set meanwhile, for example ABORT_TARGET
			// from stop(), is kept.
			if (state.isNew()) {
				setState(BatchRunState.INITIALIZED);
			}
		} catch (BatchException e) {
			exit(e);
			throw new ComponentInternalException(e);
		}
	}

	protected void logState(String prefix, IBatchTarget target) {
		Level level;
		// WARNING targets log at WARN, ERROR targets at SEVERE and any other state at INFO; the
		// message is the prefix, the state in angle brackets and, when not empty, the reason.
		if (target.getState() == BatchTargetState.WARNING) {
			level = Level.WARN;
		} else if (target.getState() == BatchTargetState.ERROR) {
			level = Level.SEVERE;
		} else {
			level = Level.INFO;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		sb.append(" <");
		sb.append(StringTools.safeString(target.getState()));
		sb.append(">");
		if (!StringTools.isEmpty(target.getReason())) {
			sb.append(" ");
			sb.append(target.getReason());
		}
		Log.log(level, "{} {}", getLogPrefix(), sb.toString(), args);
	}

	protected void loop(boolean keepFolders) throws BatchException {
		Log.info("{} loop", getLogPrefix());
		IBatchTarget next = null;
		while (hasNext()) {
			next = getNext();
			if (!visit(next, keepFolders)) {
				setState(BatchRunState.ABORT_TARGET);
				break;
			}
		}
	}

	protected void open() throws BatchException {
		// RUNNING is set before the log file is set up, so if that setup throws, start() turns the
		// state into ABORT_ERROR through exit().
		setState(BatchRunState.RUNNING);

		logFile = createLogFile();
		createLogHandler();
		// The cast requires the monitor registered under this name to be an AbstractMonitor;
		// visit() attaches it around each leaf and close() resets it.
		monitor = MonitorTools.getMonitor(BATCHMONITORNAME);
		((AbstractMonitor) monitor).setLogCycle(-1);
		((AbstractMonitor) monitor).setLevel(Level.INFO);

		// The children are read while the selected destination is still in the map; after removal,
		// only the destinationSelected field refers to it.
		List<IBatchTarget> todoList = getDestinationSelected().getChildren();

		Log.debug("{} open batch '{}'", getLogPrefix(), getBatch().getLocator().getFullName());
		Log.debug("{} selection list", getLogPrefix());
		for (IBatchTarget child : todoList) {
			Log.debug("{} target {}", getLogPrefix(), child);
		}
		// destinationSelected isn't needed anymore
		removeDestination(getDestinationSelected());
		select(getDestinationTodo(), todoList);
		// we iterate over a frozen copy of the "todo" list
		todoIterator = new ArrayList<IBatchTarget>(getDestinationTodo()
				.getChildren()).iterator();
	}

	protected void removeDestination(IBatchDestination destination) {
		// The notification fires only when a destination of that name was actually in the map.
		if (destinations.remove(destination.getName()) != null) {
			triggerChanged(ATTR_DESTINATIONS, null, null);
		}
	}

	/**
	 * Restart a suspended {@link BatchRun}.
	 * 
	 * @throws BatchException
	 *             Processing error in the normal flow.
	 */
	public void resume() throws BatchException {
		// Once the flag is cleared, a checkStep() sleeping in its loop sees it within about 100 ms
		// and processing continues.
		setState(BatchRunState.RUNNING);
		suspend.set(false);
	}

	protected boolean select(IBatchDestination selector, IBatchTarget sourceElement)
			throws BatchException {
		boolean keepGoing = true;
		// Folders are walked depth-first and are never transferred themselves; the walk stops at
		// the first child that returns false, and afterwards an empty folder is deleted if the
		// selector deletes its source.
		if (sourceElement.isFolder()) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Fetching children of {}...", sourceElement);
			}
			List<IBatchTarget> list = sourceElement.getChildren();
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Children fetched.");
			}
			for (Iterator<IBatchTarget> it = list.iterator(); it.hasNext()
					&& keepGoing;) {
				keepGoing = select(selector, it.next());
			}
			if (sourceElement.isEmpty() && selector.isDeleteSource()) {
				sourceElement.delete();
			}
		} else {
			IBatchTarget targetResult = null;
			try {
				Log.info("{} select {}", getLogPrefix(), StringTools.safeString(sourceElement));
				// On failure, error() decides keepGoing and the source is moved to the error
				// destination; any exception raised while doing so is dropped, so the walk moves
				// on to the next item.
				targetResult = transfer(selector, sourceElement);
			} catch (Exception e) {
				try {
					keepGoing = keepGoing && error(sourceElement, e);
					transfer(getDestinationError(), sourceElement);
				} catch (Exception skip) {
					// skip
				}
			}
			try {
				ensureEqual(sourceElement, targetResult);
			} catch (Exception e) {
				try {
					keepGoing = keepGoing && error(targetResult, e);
					transfer(getDestinationError(), targetResult);
					targetResult.delete();
				} catch (Exception skip) {
					// skip
				}
			}
			// Checked after every leaf, so stop() or suspend() takes effect between items; a stop
			// returns false whatever keepGoing is.
			if (!checkStep()) {
				return false;
			}
		}
		return keepGoing;
	}

	protected void select(IBatchDestination destination, List<IBatchTarget> children)
			throws BatchException {
		Log.info("{} select {}", getLogPrefix());
		// The walk runs over a copy, so changes to the passed list during transfers don't affect
		// it; each child's result is ignored, so every child is tried.
		List<IBatchTarget> childrenFrozen = new ArrayList<IBatchTarget>(children);
		for (Iterator<IBatchTarget> it = childrenFrozen.iterator(); it.hasNext();) {
			IBatchTarget child = it.next();
			select(destination, child);
		}
	}

	public void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	protected void setState(BatchRunState state) {
		// Every call fires a change notification under ATTR_STATE, even when the state is
		// unchanged.
		this.state = state;
		triggerChanged(ATTR_STATE, null, null);
	}

	/**
	 * Start processing for this {@link BatchRun} instance.
	 * 
	 * @return The result of processing.
	 * @throws BatchException
	 *             Processing error in the normal flow.
	 */
	public Object start() throws BatchException {
		// open(), begin(), loop() and end() run in that order; end() runs whenever open()
		// succeeded, and close() runs even when open() failed. Any BatchException turns into
		// ABORT_ERROR and is rethrown.
		try {
			open();
			try {
				if (begin() && checkStep()) {
					loop(getDestinationTodo().isCopySource());
				}
			} finally {
				end();
			}
		} catch (BatchException e) {
			throw exit(e);
		} finally {
			try {
				close();
			} catch (BatchException e) {
				throw exit(e);
			}
		}
		// Only a run still RUNNING becomes FINISHED; for example, a stop() during the loop leaves
		// ABORT_TARGET in place.
		if (state.isRunning()) {
			setState(BatchRunState.FINISHED);
		}
		return getResult();
	}

	public void stop() throws BatchException {
		// The state is set before the flag, so observers see ABORT_TARGET at once, while the
		// working thread stops only at its next checkStep().
		setState(BatchRunState.ABORT_TARGET);
		stop.set(true);
	}

	/**
	 * Suspend processing at the next processing step.
	 * 
	 * @throws BatchException
	 *             Processing error in the normal flow.
	 */
	public void suspend() throws BatchException {
		// The state shows SUSPENDED at once, but processing pauses only at the next checkStep(),
		// that is, after the current item.
		setState(BatchRunState.SUSPENDED);
		suspend.set(true);
	}

	protected IBatchTarget transfer(IBatchDestination destination, IBatchTarget target) throws BatchException {
		Log.info("{} transfer target to {}", getLogPrefix(), StringTools.safeString(destination));
		return destination.transfer(target);
	}

	protected boolean visit(IBatchTarget container, boolean keepFolders)
			throws BatchException {
		boolean keepGoing = true;
		// visitBefore runs first; a false or failed answer skips the children, and visitAfter is
		// called only while keepGoing is still true, because of the short-circuit.
		if (container.isFolder()) {
			try {
				Log.debug("{} visit before {}", getLogPrefix(), StringTools.safeString(container));
				keepGoing = keepGoing && getBatch().visitBefore(this, container);
			} catch (Exception e) {
				keepGoing = keepGoing && error(container, e);
			}
			if (keepGoing) {
				Iterator iterator = container.getChildren().iterator();
				while (iterator.hasNext() && keepGoing) {
					IBatchTarget child = (IBatchTarget) iterator.next();
					keepGoing = visit(child, keepFolders);
				}
			}
			try {
				Log.debug("{} visit after {}", getLogPrefix(), StringTools.safeString(container));
				keepGoing = keepGoing && getBatch().visitAfter(this, container);
			} catch (Exception e) {
				keepGoing = keepGoing && error(container, e);
			}
			// An empty folder is deleted when keepFolders is true, even after a false result.
			if (container.isEmpty() && keepFolders) {
				container.delete();
			}
		} else {
			// process a single target, then transfer it to its next destination
			try {
				// The monitor is attached only around the batch's visit call and is always
				// detached, even when that call throws.
				monitor.attach();
				Log.info("{} visit {}", getLogPrefix(), StringTools.safeString(container));
				keepGoing = getBatch().visit(this, container);
			} catch (Exception e) {
				keepGoing = keepGoing && error(container, e);
			} finally {
				monitor.detach();
			}
			logState("visited, state", container);
			IBatchTarget transferResult = null;
			// The target names its next destination; an unknown name throws out of visit() and,
			// through start(), ends the run with ABORT_ERROR after end() and close() have run.
			IBatchDestination destination = getDestination(container
					.getNextDestination());
			try {
				transferResult = transfer(destination, container);
				logState("transferred, source state", container);
				logState("transferred, destination state", transferResult);
			} catch (Exception e) {
				try {
					keepGoing = keepGoing && error(container, e);
					// A failed transfer moves the target to the error destination, unless the
					// error destination was the one that failed.
					if (destination != getDestinationError()) {
						transfer(getDestinationError(), container);
					}
				} catch (Exception skip) {
					// skip
				}
			}
			try {
				// Targets already in ERROR skip the hook; if the hook throws, the transferred
				// result is moved to the error destination and then deleted.
				if (container.getState() != BatchTargetState.ERROR) {
					ensureEqual(container, transferResult);
				}
			} catch (Exception e) {
				try {
					keepGoing = keepGoing && error(container, e);
					if (destination != getDestinationError()) {
						transfer(getDestinationError(), transferResult);
						transferResult.delete();
					}
				} catch (Exception skip) {
					// skip
				}
			}
			if (!checkStep()) {
				return false;
			}
		}
		return keepGoing;
	}
}
