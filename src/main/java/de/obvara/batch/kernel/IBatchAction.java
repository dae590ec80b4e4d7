package de.obvara.batch.kernel;

import de.obvara.tools.event.INotificationSupport;

/**
 * A component of a {@link BatchRun}.
 * 
 */
public interface IBatchAction extends INotificationSupport {

	/**
	 * A callback that tells the {@link IBatchAction} that a run was started.
	 * 
	 * @param run
	 * @return True if the batch run should be continued at this point. If false
	 *         is returned, the batch run will be aborted.
	 * @throws BatchException
	 */
	boolean begin(BatchRun run) throws BatchException;

	/**
	 * A callback that tells the {@link IBatchAction} that the definition should
	 * be checked.
	 * 
	 * @throws BatchException
	 *             If the configuration is not correct.
	 */
	void check() throws BatchException;

	/**
	 * A callback that tells the {@link IBatchAction} that a run has ended.
	 * 
	 * @param run
	 */
	void end(BatchRun run) throws BatchException;

	/**
	 * A callback delivered if an exception occurred during one of the visit
	 * callbacks.
	 * 
	 * @param run
	 * @param target
	 * @param e
	 * @throws BatchException
	 */
	boolean error(BatchRun run, IBatchTarget target, Exception e)
			throws BatchException;

	/**
	 * The factory that created this action, used to turn it back into an element.
	 */
	IBatchActionFactory getFactory();

	/**
	 * A callback that tells the {@link IBatchAction} that a target is visited.
	 * 
	 * @param run
	 * @param target
	 * @return True if the batch run should be continued at this point.
	 * @throws BatchException
	 */
	boolean visit(BatchRun run, IBatchTarget target) throws BatchException;

	/**
	 * Callback after a target is visited; true continues the run.
	 */
	boolean visitAfter(BatchRun run, IBatchTarget target) throws BatchException;

	/**
	 * Callback before a target is visited; true continues the run.
	 */
	boolean visitBefore(BatchRun run, IBatchTarget target) throws BatchException;

}
