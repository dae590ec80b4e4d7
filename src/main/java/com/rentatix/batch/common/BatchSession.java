/*
 * Wraps a Batch as a view element that keeps a history of runs and one current run. The steps go
 * in order: createRun asks the batch for a new run and makes it current, initialize prepares it,
 * and perform executes it. When initialize brings the run to INITIALIZED, the run is added to the
 * history and the session is marked executable. perform then runs it once through a script
 * interpreter. Every change to the runs fires triggerChanged with ATTR_RUNS, while changes of the
 * wrapped batch fire ATTR_TEMPLATE.
 */
package com.rentatix.batch.common;

import de.obvara.app.application.Application;
import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchRunState;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.batch.BatchExecutable;
import de.obvara.scripting.common.LocatorBasedResolver;
import de.obvara.scripting.common.ScriptInterpreter;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

public class BatchSession extends BatchElementView {
	public static final String VARPREFIX_SESSION = "session"; //$NON-NLS-1$

	public static final String VAR_START = "start"; //$NON-NLS-1$

	/**
	 * Distinct object used only as the attribute key for change events caused by the wrapped
	 * batch.
	 */
	private static Object ATTR_TEMPLATE = new Object();

	private static Object ATTR_RUNS = new Object();

	/**
	 * Runs that reached INITIALIZED, in the order they were initialized; the last entry becomes
	 * current again when a newer run fails to initialize.
	 */
	private List batchRuns = new ArrayList();

	private long start;

	/**
	 * True only between a successful initialize and the following perform or createRun, so each
	 * initialized run can be performed at most once.
	 */
	private boolean executable = false;

	private final ILanguage language = ScriptLanguage.get();

	private BatchRun currentRun = null;

	public BatchSession(Batch task) {
		super(task);
		start = System.currentTimeMillis();
	}

	public void clear() {
		batchRuns.clear();
		currentRun = null;
		triggerChanged(ATTR_RUNS, null, null);
	}

	public BatchRun createRun(IArgs variables) throws BatchException {
		if (isExecutable()) {
			// An initialized run that was never performed sits in the history as the current run;
			// it is removed here so unexecuted runs do not pile up when a replacement is created.
			batchRuns.remove(getCurrentRun());
			currentRun = null;
			executable = false;
		}
		BatchRun run = getBatch().createRun(variables);
		currentRun = run;
		triggerChanged(ATTR_RUNS, null, null);
		return run;
	}

	protected Batch getBatch() {
		return (Batch) getElement();
	}

	public BatchRun getCurrentRun() {
		return currentRun;
	}

	@Override
	public String getIconName() {
		return "icons/batchsession"; //$NON-NLS-1$
	}

	/**
	 * Reuses the interpreter returned by ScriptInterpreter.get() when there is one; otherwise a
	 * new "batch" interpreter is created on every call.
	 */
	public IInterpreter getInterpreter() {
		IInterpreter interpreter = ScriptInterpreter.get();
		if (interpreter == null) {
			interpreter = language.createInterpreter("batch"); //$NON-NLS-1$
		}
		return interpreter;
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("BatchSession.label"); //$NON-NLS-1$
	}

	public String getName() {
		return VARPREFIX_SESSION;
	}

	public String getPathSegment() {
		return null;
	}

	/**
	 * Returns a copy, so callers can neither change the history nor see later changes to it.
	 */
	public List getRuns() {
		return new ArrayList(batchRuns);
	}

	public long getStart() {
		return start;
	}

	public void initialize() {
		// empty or not made yet ...
		if (getCurrentRun() != null) {
			try {
				// Example: history [r1] and a new current run r2 that does not reach INITIALIZED;
				// current falls back to r1, and executable stays false because createRun or
				// perform cleared it.
				getCurrentRun().initialize();
				if (getCurrentRun().getState() == BatchRunState.INITIALIZED) {
					batchRuns.add(getCurrentRun());
					executable = true;
				} else if (batchRuns.size() > 0) {
					currentRun = (BatchRun) batchRuns.get(batchRuns.size() - 1);
				} else {
					currentRun = null;
				}
				triggerChanged(ATTR_RUNS, null, null);
			} catch (RuntimeException e) {
				// seems to be a severe problem
				currentRun = null;
				triggerChanged(ATTR_RUNS, null, null);
				throw e;
			}
		}
	}

	protected boolean isExecutable() {
		return getCurrentRun() != null && executable;
	}

	public boolean isTarget() {
		return false;
	}

	@Override
	protected void onElementChange(AttributeChangedEvent event) {
		triggerChanged(ATTR_TEMPLATE, null, null);
	}

	public Object perform() throws BatchException {
		if (!isExecutable()) {
			return null;
		}
		// Cleared before execution starts, so a failing process call cannot leave the same run
		// performable a second time.
		this.executable = false;
		BatchRun currentRun = getCurrentRun();
		IInterpreter interpreter = getInterpreter();
		BatchExecutable executable = new BatchExecutable(currentRun);
		executable.setLocator(getBatch().getLocator());
		executable.setProtectionDomain(new FileProtectionDomain(getBatch()
				.getLocator()));
		// A resolver is attached only when the batch's locator has a parent, and it is built on
		// that parent.
		ILocator base = getBatch().getLocator().getParent();
		if (base != null) {
			executable.setResolver(new LocatorBasedResolver(language, base));
		}
		// The interpreter's result is returned to the caller, with an application facade passed as
		// the context object and empty arguments.
		return interpreter.process(FacadeTools
				.createFacade(Application.get()), executable, Args.create());
	}

	public void resume() throws BatchException {
		if (getCurrentRun() != null) {
			getCurrentRun().resume();
		}
	}

}
