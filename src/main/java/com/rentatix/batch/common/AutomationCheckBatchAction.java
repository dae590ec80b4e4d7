/*
 * Wraps another batch action and puts license checks around it while passing everything else
 * through. begin rejects a run whose item count is above the licensed batch size before the
 * wrapped action starts. visit opens and closes a license automation ticket for each target before
 * delegating. error turns any license failure found in the exception chain into a BatchException
 * instead of letting the wrapped action handle it. Presentation calls fall back to the wrapped
 * object's string form, and getImpl and getWrapped expose the wrapped action.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.facade.IFacade;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

public class AutomationCheckBatchAction implements IBatchAction,
		IPresentationSupport, IFacade {

	public static final String LICPROP_AUTOMATION_BATCH = "account_automation_batch"; //$NON-NLS-1$

	public static final String LICPROP_BATCHSIZE = "batchsize"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The action every call is delegated to; this field and the factory are set once in the
	 * constructor and never replaced.
	 */
	private IBatchAction wrapped;

	private IBatchActionFactory factory;

	public AutomationCheckBatchAction(IBatchActionFactory factory,
			IBatchAction wrapped) {
		super();
		this.factory = factory;
		this.wrapped = wrapped;
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		wrapped.addNotificationListener(eventType, listener);
	}

	public boolean begin(BatchRun run) throws BatchException {
		LicenseProperty lpBatchSize = LicenseEnvironment.get()
				.getLicensePropertyMaxGlobal(LICPROP_BATCHSIZE);
		// A missing batch-size property skips the check, and so does a value of -1. Example: a
		// batch size of 100 with 150 items throws, while exactly 100 items lets the run go on.
		if (lpBatchSize != null) {
			int batchSize = lpBatchSize.getValueInt();
			if ((batchSize != -1) && (batchSize < run.getTotalItemCount())) {
				LicenseException le = new LicenseException(Msg
						.getString(
								"AutomationCheckBatchAction.ErrorBatchSizeExceeded", new Object[] { batchSize})); //$NON-NLS-1$
				throw new BatchException(le);
			}
		}
		return wrapped.begin(run);
	}

	public void check() throws BatchException {
		wrapped.check();
	}

	public void end(BatchRun run) throws BatchException {
		wrapped.end(run);
	}

	public boolean error(BatchRun run, IBatchTarget target, Exception exception)
			throws BatchException {
		// A license failure anywhere in the cause chain aborts the run here, so the wrapped
		// action's error handling never sees it.
		Throwable throwable = ExceptionTools.getFromChain(exception,
				LicenseException.class);
		if (throwable != null) {
			throw new BatchException(throwable);
		}
		return wrapped.error(run, target, exception);
	}

	public String getDescription() {
		if (wrapped instanceof IPresentationSupport) {
			return ((IPresentationSupport) wrapped).getDescription();
		}
		// Without presentation support, the wrapped action's string form from
		// StringTools.safeString serves as description, label and tip alike.
		return StringTools.safeString(wrapped);
	}

	public IBatchActionFactory getFactory() {
		return factory;
	}

	public String getIconName() {
		if (wrapped instanceof IPresentationSupport) {
			return ((IPresentationSupport) wrapped).getIconName();
		}
		return null;
	}

	public Object getImpl() {
		return wrapped;
	}

	public String getLabel() {
		if (wrapped instanceof IPresentationSupport) {
			return ((IPresentationSupport) wrapped).getLabel();
		}
		return StringTools.safeString(wrapped);
	}

	public String getTip() {
		if (wrapped instanceof IPresentationSupport) {
			return ((IPresentationSupport) wrapped).getTip();
		}
		return StringTools.safeString(wrapped);
	}

	public IBatchAction getWrapped() {
		return wrapped;
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		wrapped.removeNotificationListener(eventType, listener);
	}

	public boolean visit(BatchRun run, IBatchTarget batchTarget)
			throws BatchException {
		// The ticket stays null if startAutomation throws, and the finally block passes that value
		// to stopAutomation. The ticket is stopped before the wrapped visit runs, so only the
		// start itself is checked for each target.
		Object ticket = null;
		try {
			ticket = LicenseEnvironment.get().startAutomation(
					LICPROP_AUTOMATION_BATCH);
		} catch (LicenseException le) {
			throw new BatchException(le);
		} finally {
			LicenseEnvironment.get().stopAutomation(ticket);
		}
		return wrapped.visit(run, batchTarget);
	}

	public boolean visitAfter(BatchRun run, IBatchTarget batchTarget)
			throws BatchException {
		return wrapped.visitAfter(run, batchTarget);
	}

	public boolean visitBefore(BatchRun run, IBatchTarget batchTarget)
			throws BatchException {
		return wrapped.visitBefore(run, batchTarget);
	}
}
